/*
 * Reads the caller's capabilities on a vault in one RPC and keeps two entries: the basic
 * capability string and the comma-separated user tags. Both getters fall back to "" or an empty
 * array when execute has not run or the server sent no such key.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsCapability;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.resMxsCapabilityList;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * Command to gather the capabilities a user has on a vault.
 * 
 * 
 */
public class GetCapabilitiesOnVaultCommand extends Command
{
	private static final mxsBytes EMPTY_COOKIE = new mxsBytes(new byte[0]);
	private static final int NUM_ELEMENTS = 1000;
	private String _basicCapsResult;
	private String[] _userTagsResult;

	GetCapabilitiesOnVaultCommand(String vaultId)
	{
		super(vaultId, mxsTargetType.VAULT, "operation.getprivileges");
	}

	@Override
	protected void execute() throws IOException, OncRpcException
	{
		// Asks for at most NUM_ELEMENTS entries with an empty cookie; no further pages are
		// requested.
		resMxsCapabilityList mxsCapList = _worker.rpcGetCapabilityList_2(new mxsString(""), EMPTY_COOKIE,
				new mxsUInt32(NUM_ELEMENTS), getCookie());

		mxsCapability[] mxsCapsArray = mxsCapList.value.capabilities.value;

		for (mxsCapability mxsCap : mxsCapsArray) {
          // If a key appears twice, the later entry overwrites the earlier one.
          if (mxsCap.key.value.equals("capabilities.user.basic")) {
            _basicCapsResult = mxsCap.value.value;
          }
				else if (mxsCap.key.value.equals("capabilities.user.tags"))
          {
              // Tags are split on commas without trimming, so "a, b" yields "a" and " b".
              _userTagsResult = mxsCap.value.value.split(",");
          }
			}
		
		// The error code is recorded only after the whole loop has run.
		set_errorCode(mxsCapList.value.error);
	}

   public String getCapabilitiesString()
   {
      return _basicCapsResult == null ? "" : _basicCapsResult;
   }

   public String[] getUserTags()
   {
      return _userTagsResult == null ? new String[0] : _userTagsResult;
   }
}
