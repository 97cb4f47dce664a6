package com.om.mxs.client.internal.command;

import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.resMxsString;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * Command to close (commit) an open transaction, sending the digest of the data written or read.
 * The server answers with the id of the object, which is new if the transaction created it.
 * Runs on the permit of the transaction (CommandExecutor.executePartial).
 * 
 * 
 */
public class CloseWithDigestCmd extends Command
{
	private final mxsInt64 _txId;
	private final mxsBytes _checksum;
	private String _validOid;

	CloseWithDigestCmd(String objectId, long transactionId, byte[] checksum, byte[] cookie, WorkNode node)
	{
		super(new String[] { objectId }, mxsTargetType.OBJECT, "operation.close");
		_txId = new mxsInt64(transactionId);
		_checksum = new mxsBytes(checksum);
		setCookie(new mxsBytes(cookie));
		setNode(node);
	}

	@Override
	protected void execute() throws IOException, OncRpcException
	{
		resMxsString result = _worker.rpcCloseWithDigest_2(_txId, _checksum, getCookie());

		// A null result throws before any error code is set.
		if (result == null || result.value == null)
		{
			throw new IOException("CloseWithDigestCmd: result = null for transaction: " + _txId.value);
		}

		// An empty or missing id from the server is ignored, so getValidOid falls back to the id
		// the command was made with.
		if (result.value.str != null && result.value.str.value != null && !result.value.str.value.isEmpty())
		{
			_validOid = result.value.str.value;
		}
		// The id is kept even when the error code is non-zero.
		set_errorCode(result.value.error);
	}

	/**
	 * @return the object id given by the server on close, or the id the command was made with if the
	 * server gave none
	 */
	public String getValidOid()
	{
		// With an empty object id and no id from the server, this returns the empty id.
		return _validOid != null ? _validOid : get_targets()[0];
	}
}
