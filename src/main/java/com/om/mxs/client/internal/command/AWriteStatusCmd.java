/*
 * Queries the server about an in-progress write identified by a transaction id, reporting how many
 * packets were sent in the batch and the id of the last one. execute needs a work permit or a
 * cached cookie. It stores the response for getResult and copies its error code into the base
 * command. A null response or an RPC failure becomes an IOException, so the error code is only
 * updated when a response arrived.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.resMxsAWriteStatus;

import java.io.IOException;
import java.util.logging.Level;

import org.acplt.oncrpc.OncRpcException;

public class AWriteStatusCmd extends Command
{
	private final mxsInt64 _transId;
	private final long _sentInBatch;
	private final long _lastPacketId;

	private resMxsAWriteStatus _result;

	public AWriteStatusCmd( String objectId, mxsInt64 transactionId, long sentInBatch, long lastPacketId )
	{
		super( new String[]{objectId}, mxsTargetType.OBJECT, "operation.write" );
		_transId = transactionId;
		_sentInBatch = sentInBatch;
		_lastPacketId = lastPacketId;
	}

	@Override
	protected void execute() throws IOException, OncRpcException
	{
		final mxsBytes cookie = getCookie();
		try
		{
			// Both counters travel as mxsInt64 wrappers built from the long fields.
			_result = getWorker().rpcAWriteStatus_2( _transId, new mxsInt64( _sentInBatch ), new mxsInt64( _lastPacketId ), cookie );
			if( _result == null )
			{
				final String msg = "AWriteStatus returned null";
				get_logger().log( Level.WARNING, msg );
				throw new IOException( msg );
			}
			if( get_logger().isLoggable(Level.FINE) )
				get_logger().log( Level.FINE, "Got response, requested packetId: " + _result.value.requestPacketId.value );
		}
		catch( OncRpcException e )
		{
			final String msg = "OncRpcException on checking write status operation: " + e.getMessage();
			get_logger().log( Level.WARNING, msg );

			// initCause keeps the original RPC exception reachable from the IOException that
			// callers see.
			final IOException ex = new IOException( msg );
			ex.initCause( e );
			throw ex;
		}
		set_errorCode( _result.value.error );
	}

	public resMxsAWriteStatus getResult()
	{
		return _result;
	}

}
