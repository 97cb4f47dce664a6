/*
 * A single-target command: the constructor records the object id under operation.delete, and
 * execute makes one RPC call with that id and the command's cookie, storing the returned error
 * code.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * Command to delete an object.
 * 
 * 
 */
public class DeleteObjectCmd extends Command
{
	public DeleteObjectCmd(String objectId)
	{
		super(new String[] { objectId }, mxsTargetType.OBJECT, "operation.delete");
	}

	@Override
	protected void execute() throws IOException, OncRpcException
	{
		mxsErrorCode code = _worker.rpcDeleteObject_2(new mxsString(get_targets()[0]), getCookie());

		set_errorCode(code);
	}
}
