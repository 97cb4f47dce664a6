/*
 * Reads one metadata value from the cluster target and reuses every result accessor of
 * GetMetadataValueCmd. Only execute differs: it passes an empty name instead of a target id,
 * together with the encoded key and the session cookie.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.internal.MetadataConversion;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

public class GetClusterMetadataValueCmd extends GetMetadataValueCmd
{
   GetClusterMetadataValueCmd(String key)
   {
      super("00000000-0000-0000-0000-000000000000", mxsTargetType.CLUSTER, "operation.readmetadata", key);
   }

   @Override
   protected void execute() throws IOException, OncRpcException
   {
      mxsBytes cookie = getCookie();
      String key = getKey();

      _result = _worker.rpcGetMetadataValue_2(new mxsString(""), MetadataConversion.encode(key), cookie);
      set_errorCode(_result.value.error);
   }
}
