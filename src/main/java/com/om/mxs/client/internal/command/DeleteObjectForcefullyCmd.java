/*
 * Built like DeleteObjectCmd, with the same operation.delete string; only the RPC that execute
 * calls differs. The object id is sent with the command's cookie, and the returned error code is
 * stored.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * Command to delete an object even if its retention period has not expired.
 * 
 * 
 */
public class DeleteObjectForcefullyCmd extends Command
{
	public DeleteObjectForcefullyCmd(String objectId)
	{
		super(new String[] { objectId }, mxsTargetType.OBJECT, "operation.delete");
	}

	@Override
	protected void execute() throws IOException, OncRpcException
	{
		mxsErrorCode code = _worker.rpcDeleteObjectForcefully_4(new mxsString(get_targets()[0]), getCookie());

		set_errorCode(code);
	}
}
