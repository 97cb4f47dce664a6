/*
 * Opens an object for reading at a given offset and keeps the transaction id the server returns,
 * which getResult exposes for the reads that follow.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.resMxsTransactionId;

import java.io.IOException;
import java.util.logging.Level;

import org.acplt.oncrpc.OncRpcException;

/**
 * Command to open an object for reading.
 * 
 * 
 */
public class OpenReadCmd extends Command
{
	/**
	 * 1024 * 64 = 65536 bytes, sent as the block size argument.
	 */
	private static final int BLOCK_SIZE = 1024 * 64;
	private final long _objectOffset;
	private long _transactionId;

	public OpenReadCmd(String objectId, long offset)
	{
		super(new String[] { objectId }, mxsTargetType.OBJECT, "operation.read");
		_objectOffset = offset;
	}

	@Override
	protected void execute() throws IOException, OncRpcException
	{
		String objectId = this.get_targets()[0];
		resMxsTransactionId transactionId = _worker
				.rpcOpenRead_2(new mxsString(objectId), new mxsInt64(_objectOffset), new mxsUInt32(BLOCK_SIZE),
						getCookie());

		// A null response is logged and raised as IOException, so neither the error code nor the
		// transaction id is set.
		if (transactionId == null)
		{
			String msg = "OpenReadCmd: result: transactionId = null";
			get_logger().log(Level.WARNING, msg);
			throw new IOException(msg);
		}

		// The error code is recorded before the permit is rebuilt, and the id is read whatever
		// that code is.
		set_errorCode(transactionId.value.error);
		this.buildWorkPermitForWorker();
		_transactionId = transactionId.value.id.value;
	}

	public long getResult()
	{
		return _transactionId;
	}
}
