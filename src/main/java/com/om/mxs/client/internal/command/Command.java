/*
 * Base class for every RPC command. It holds the target ids, target type and operation name, the
 * work node and its RPC client, the work permit with the cookie derived from it, and the last
 * error code. Executors set the node and permit before execute. Subclasses then call getWorker and
 * getCookie, and record the server's answer with set_errorCode.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsInt32;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.stubs.resWorkPermit;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

public abstract class Command
{
	private static final Logger _logger = Logger.getLogger( Command.class.getName() );
	private static final mxsErrorCode ERR_UNEXPECTED = new mxsErrorCode( new mxsInt32( MxsErrors.MXSERR_UNEXPECTEDRESULT ) );
	private final String[] _targets;
	private final int _targetType;
	private final String _operation;

	protected WorkNode _node = null;
	protected mxsrpcClient _worker = null;

	private WorkPermit _permit;
	private mxsBytes _cookie;
	/**
	 * Starts as MXSERR_UNEXPECTEDRESULT, so a command whose execute never records a code does not
	 * read as success.
	 */
	private mxsErrorCode _errorCode = ERR_UNEXPECTED;

	private boolean _requiresSecure;

	protected abstract void execute() throws IOException, OncRpcException;

	protected Command( String target, int targetType, String operation )
	{
		this( new String[]{target}, targetType, operation );
	}

	protected Command( String[] targets, int targetType, String operation )
	{
		_targets = targets;
		_targetType = targetType;

		// A null target array is accepted, but the operation name is mandatory.
		if( operation == null )
			throw new IllegalArgumentException( "Operation cannot be null" );
		_operation = operation;
	}

	protected void setNode( WorkNode node )
	{
		_node = node;
		// The worker is always the RPC client of the current node, or null when the node is
		// cleared.
		if( node != null )
			_worker = node.get_rpcclient();
		else
			_worker = null;
	}

	public WorkNode getNode()
	{
		return _node;
	}

	mxsrpcClient getWorker()
	{
		return _worker;
	}

	/**
	 * Clearing the cookie as well forces the next getCookie to authenticate against whatever
	 * permit is set afterwards.
	 */
	void clearPermitAndCookie()
	{
		setWorkPermit( null );
		setCookie( null );
	}

	protected WorkPermit getWorkPermit()
	{
		return _permit;
	}

	protected void setWorkPermit( WorkPermit permit )
	{
		_permit = permit;
	}

	protected mxsBytes getCookie()
	{
		// The cookie comes from authenticate on the first call and is reused until setCookie or
		// clearPermitAndCookie resets it; a permit must be set before that first call.
		if( _cookie == null )
			_cookie = _permit.authenticate();
		return _cookie;
	}

	protected void setCookie( mxsBytes cookie )
	{
		_cookie = cookie;
	}

	@Override
	public String toString()
	{
		return getClass().getName();
	}

	protected String[] get_targets()
	{
		return _targets;
	}

	protected int get_targetType()
	{
		return _targetType;
	}

	protected String get_operation()
	{
		return _operation;
	}

	protected mxsErrorCode get_errorCode()
	{
		return _errorCode;
	}

	protected void set_errorCode( mxsErrorCode code )
	{
		_errorCode = code;
	}

	public int get_errorCodeAsInt()
	{
		// -1 stands for no code at all, distinct from any code the server returned.
		if( _errorCode == null || _errorCode.value == null )
			return -1;
		else
			return _errorCode.value.value;
	}

	/**
	 * Replaces the permit with one converted for the current node's addresses; with no node, an
	 * empty address list is used and a warning is logged. A null converted permit is still stored,
	 * after a warning.
	 */
	protected void buildWorkPermitForWorker() throws IOException
	{
		final WorkPermit wp = getWorkPermit();
		if( wp == null )
			throw new IOException( "Work permit is null for a command: " + this );

		final WorkNode node = getNode();
		final String[] ips;
		if( node == null )
		{
			get_logger().warning( "Node is null in command: " + this );
			ips = new String[0];
		}
		else
		{
			ips = new String[]{ node.getAddresses() };
		}
		final resWorkPermit permit = wp.convertWorkPermitForWorker( ips );
		final WorkPermit workerWP = wp.cloneWith( permit );
		if( workerWP == null )
		{
			_logger.warning( "Work permit null for node " + Arrays.toString( ips) );
		}
		setWorkPermit( workerWP );
	}

	protected void setRequiresSecure()
	{
		_requiresSecure = true;
	}

	protected boolean getRequiresSecure()
	{
		return _requiresSecure;
	}

	protected static Logger get_logger()
	{
		return _logger;
	}
}
