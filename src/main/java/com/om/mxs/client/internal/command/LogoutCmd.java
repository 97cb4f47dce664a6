/*
 * Ends the session named by the current cookie with one RPC. It stores the returned error code,
 * which getResult hands back unchanged. The target list is null because logout names no target.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsTargetType;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * Command to log out the current session.
 * 
 * 
 */
public class LogoutCmd extends Command
{
	LogoutCmd()
	{
		super((String[]) null, mxsTargetType.USER, "operation.authphase");
	}

	@Override
	protected void execute() throws IOException, OncRpcException
	{
		mxsErrorCode error = _worker.rpcLogout_4(getCookie());
		set_errorCode(error);
	}

	public mxsErrorCode getResult()
	{
		return this.get_errorCode();
	}
	
}
