/*
 * Removes one metadata key from an object with a single RPC. It sends the object id, the encoded
 * key and the session cookie, and stores the error code the server returns.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.internal.MetadataConversion;
import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * Command to remove an attribute with a specific key from an object's metadata.
 * 
 * 
 */
class RemoveMetadataCmd extends Command
{
	private final String _key;

	public RemoveMetadataCmd(String objectId, String key)
	{
		super(new String[] { objectId }, mxsTargetType.OBJECT, "operation.update");
		_key = key;
	}

	@Override
	protected void execute() throws IOException, OncRpcException
	{
		mxsErrorCode code = _worker.rpcRemoveMetadata_2(new mxsString(get_targets()[0]), MetadataConversion
				.encode(_key), getCookie());

		set_errorCode(code);
	}
}
