/*
 * Runs commands through a Strategy chosen per call: a SecureCompleteStrategy driven by a
 * SecurityGuardProxy, or a SecurePartialStrategy driven by an existing work permit. Every entry
 * point first derives a session from the base session via
 * Session.enhancedWithOperationContextIfAvailable, so the operation context in effect at call time
 * is attached. ExecutionParams supplies the error handler, try count and pause between tries for
 * the partial path.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.NodeFactoryInterface;
import com.om.mxs.client.internal.SecurityGuardProxy;
import com.om.mxs.client.internal.Session;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkPermit;

import java.io.IOException;

public class CommandExecutor
{
	private final Session _baseSession;
	private final NodeFactoryInterface _nf;

	public CommandExecutor( Session session, NodeFactoryInterface nf )
	{
		_baseSession = session;
		_nf = nf;
	}

	public void executeSecureComplete( SecurityGuardProxy sg, Command cmd ) throws IOException
	{
		final Session session = enhanceSessionWithOperationContextIfAvailable();
		final Strategy strategy = new SecureCompleteStrategy( session, sg, _nf );
		strategy.executeCommand( cmd );
	}

	public void executePartial( Command cmd, WorkPermit permit ) throws IOException
	{
		final Session session = enhanceSessionWithOperationContextIfAvailable();
		final Strategy strategy = new SecurePartialStrategy( session, permit, _nf );
		strategy.executeCommand( cmd );
	}

	/**
	 * Same as the two-argument form, but the error handler, number of tries and sleep time come
	 * from params.
	 */
	public void executePartial( Command cmd, WorkPermit permit, ExecutionParams params ) throws IOException
	{
		final Session session = enhanceSessionWithOperationContextIfAvailable();
		final Strategy strategy = new SecurePartialStrategy( session, permit, _nf );
		strategy.setErrHandler( params.errHandler );
		strategy.setNumRetries( params.maxTries );
		strategy.setSleepTime( params.sleepTime );
		strategy.executeCommand( cmd );
	}

	/**
	 * The session is captured once here, so all commands run through the returned object share it
	 * and one strategy, unlike executeSecureComplete, which builds both per call.
	 */
	public CommandExecutorReusable getSecureComplete( SecurityGuardProxy sg )
	{
		final Session session = enhanceSessionWithOperationContextIfAvailable();
		final Strategy s = new SecureCompleteStrategy( session, sg, _nf );
		return new CommandExecutorReusable( s );
	}

	private Session enhanceSessionWithOperationContextIfAvailable()
	{
		return Session.enhancedWithOperationContextIfAvailable( _baseSession );
	}

	public class CommandExecutorReusable
	{
		private final Strategy s;

		private CommandExecutorReusable( Strategy s )
		{
			this.s = s;
		}

		public void executeCommand( Command cmd ) throws IOException
		{
			s.executeCommand( cmd );
		}
	}

	public static class ExecutionParams
	{
		private static final int DEF_RETRY_EVERY_SECS = 1;
		private static final int RETRY_MAX_SECS = 300;
		/**
		 * Shared instance built at class load with a 300-second budget and returned by
		 * defaultIgnoringServerBusy.
		 */
		private static final ExecutionParams _def = defaultIgnoringServerBusyWithTimeout( RETRY_MAX_SECS );

		private int sleepTime = 1000;
		private int maxTries = 4;
		private ErrorHandler errHandler = null;

		private ExecutionParams()
		{
		}

		public static ExecutionParams defaultIgnoringServerBusy()
		{
			return _def;
		}

		/**
		 * sleepTime is 1000 ms and maxTries is retryMaxTimeSecs / 1, so 300 gives 300 tries one
		 * second apart. The handler returns quietly for server-busy and throws a TaggedIOException
		 * carrying any other code.
		 */
		public static ExecutionParams defaultIgnoringServerBusyWithTimeout( int retryMaxTimeSecs )
		{
			final ExecutionParams ep = new ExecutionParams();
			ep.sleepTime = 1000 * DEF_RETRY_EVERY_SECS;
			ep.maxTries = retryMaxTimeSecs / DEF_RETRY_EVERY_SECS;
			ep.errHandler = new ErrorHandler()
			{
				@Override
				public void handle( int error ) throws IOException
				{
					// server busy is tolerated and retried
					if( error == MxsErrors.MXSERR_SERVERBUSY )
						return;
					throw new TaggedIOException( error );
				}
			};
			return ep;
		}
	}
}
