/*
 * Fetches the secret for one access key id and pairs the two in an AccessKey. The constructor
 * marks the command with setRequiresSecure. getResult reads the last response, so execute must
 * have run first.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.japi.cred.AccessKey;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.resMxsString;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * Command to retrieve an access key/secret key ID/pair.
 *
 */
public class RetrieveAccessKeyCmd extends Command
{
	private final String _accessKeyId;
	private resMxsString _result;

	protected RetrieveAccessKeyCmd(String accessKeyId)
	{
		super(new String[] {accessKeyId}, mxsTargetType.CREDENTIAL, "operation.getaccesskey");
		_accessKeyId = accessKeyId;
		setRequiresSecure();
	}

	@Override
	protected void execute() throws IOException, OncRpcException
	{
		this._result = _worker.rpcRetrieveAccessKey_4(new mxsString(_accessKeyId), getCookie());
		set_errorCode(_result.value.error);
	}

	public AccessKey getResult()
	{
		// The secret is read from the response string without checking the recorded error code.
		final String secret = _result.value.str.value;
		return AccessKey.create(_accessKeyId, secret);
	}
}
