/*
 * Reads one metadata value from a vault through the parent's accessors. execute sends an empty
 * name instead of the vault id, together with the encoded key and the session cookie, and records
 * the returned error code.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.internal.MetadataConversion;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * Command to retrieve the value of a key from the meta-data attached to a vault.
 * 
 * 
 */
public class GetVaultMetadataValueCmd extends GetMetadataValueCmd
{
	private long _totalCapacity;
	private long _usedCapacity;

	GetVaultMetadataValueCmd(String vaultId, String key)
	{
		// The vault id becomes the single target, under the same read-metadata operation that
		// object reads use.
		super(vaultId, mxsTargetType.VAULT, "operation.readmetadata", key);
	}

	@Override
	protected void execute() throws IOException, OncRpcException
	{			
		mxsBytes cookie = getCookie();
		String key = getKey();
		_result = _worker.rpcGetMetadataValue_2(new mxsString(""), MetadataConversion.encode(key), cookie);

		set_errorCode(_result.value.error);
	}

	public long getTotalCapacity()
	{
		return _totalCapacity;
	}

	public long getUsedCapacity()
	{
		return _usedCapacity;
	}
}
