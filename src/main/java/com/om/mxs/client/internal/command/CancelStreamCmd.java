package com.om.mxs.client.internal.command;

import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsTargetType;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * Command to cancel an open transaction, discarding what was not committed.
 * Runs on the permit of the transaction (CommandExecutor.executePartial).
 * 
 * 
 */
public class CancelStreamCmd extends Command
{
	private final mxsInt64 _txId;

	public CancelStreamCmd(String objectId, long transactionId, byte[] cookie)
	{
		super(new String[] { objectId }, mxsTargetType.OBJECT, "operation.cancel");
		_txId = new mxsInt64(transactionId);
		// The cookie of the transaction is used here, not one from a new permit.
		setCookie(new mxsBytes(cookie));
	}

	@Override
	protected void execute() throws IOException, OncRpcException
	{
		// Only the transaction id and the cookie are sent. The object id serves just as the target
		// of the command.
		mxsErrorCode code = _worker.rpcCancelStream_2(_txId, getCookie());

		set_errorCode(code);
	}
}
