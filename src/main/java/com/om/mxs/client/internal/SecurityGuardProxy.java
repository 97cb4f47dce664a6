package com.om.mxs.client.internal;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsInt32;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTarget;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.stubs.resMxsWorkPermit;
import com.om.mxs.client.stubs.target;
import com.om.mxs.client.utils.StringUtils;
import com.om.mxs.util.OID;

import java.io.IOException;
import java.net.InetAddress;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcClient;
import org.acplt.oncrpc.OncRpcException;

/**
 * Holds a rotating list of node IPs and one RPC client to the security guard, and obtains work
 * permits over it, reconnecting and retrying as needed.
 */
public abstract class SecurityGuardProxy {
	private static final Logger _logger = Logger.getLogger(SecurityGuardProxy.class.getName()); 

	// This is an error from security guard
	private static final mxsErrorCode[] ACCEPTABLE_ERRORS = {getError(MxsErrors.MXSERR_NOTSECGUARD)};

	// errors we try to retry
	private static final mxsErrorCode[] RETRIABLE_ERRORS = {
			getError(MxsErrors.MXSERR_CONNECTIONBROKEN),
			getError(MxsErrors.MXSERR_BADTRANSMISSION),
			getError(MxsErrors.MXSERR_UNKNOWN),
			getError(MxsErrors.MXSERR_SERVERBUSY),
			getError(MxsErrors.MXSERR_UNABLETOLOCKOBJECT),
			getError(MxsErrors.MXSERR_AMBERSTATUS),
			getError(MxsErrors.MXSERR_REDSTATUS),
	};


	/** Wait time to try to create a WP connection, default to 30 seconds */
	private static final int WORK_PERMIT_GET_TIMEOUT_MS = 30000;

	private final String _clusterId;
	private final int _protocol;
	private final NodeFactoryInterfaceInternal _nf;
	private final AvailabilityManager _availManager; 

	// avoid lock problems: we set this pointer only while holding write lock,
	// read it while holding read lock.
	// Note: no need for volatile, as we do $r/$w on every read/write

	private final ReentrantReadWriteLock _clientLock = new ReentrantReadWriteLock();
	private final Lock _clientR = _clientLock.readLock();
	private final Lock _clientW = _clientLock.writeLock();

	// Guarded by _clientLock!

	private final LinkedList<String> _ips = new LinkedList<String>();
	private mxsrpcClient _rpcClient;

	private volatile boolean _disposed = false;
	private Exception _disposedFrom;

	private volatile String _lastSuggestedIP = null;

	/**
	 * Addresses are trimmed, and null or blank ones are dropped. Duplicates are removed while
	 * keeping the first-seen order. If nothing is left, an IllegalArgumentException is thrown.
	 */
	protected SecurityGuardProxy(OID clusterID, String[] addresses, int protocol,
			AvailabilityManager availManager, NodeFactoryInterfaceInternal nf) {
		_protocol = protocol;
		_clusterId = clusterID.toString();
		_availManager = availManager;
		_nf = nf;

		// Store a copy of all available IP addresses. To add support for
		// reconnecting to the same node again, this list can be changed
		// so it only contains IP addresses of the security guard.
		Set<String> ips = new LinkedHashSet<String>();

		for (int i = 0; i < addresses.length; i++) {
			String ip = addresses[i];
			if(ip != null) {	
				ip = ip.trim();
				if (!ip.isEmpty()) {
					ips.add(ip);
				}
			}
		}

		if (ips.isEmpty()) {
			throw new IllegalArgumentException("IP list empty");	
		} else {
			_ips.addAll(ips);
		}

		if(_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "Creating SG with IP list: [" 
					+ StringUtils.join(_ips) + "], protocol: " + protocol);
		}

		// This may leave _rpcClient null if no IP answers. The first work permit request then
		// calls reconnect before trying.
		_rpcClient = createConnection();
	}

	public void dispose() {
		_clientW.lock();
		try {
			if (_disposed) {
				// already disposed
				return;
			}

			// Kept only so a later getWorkPermit call can log where dispose was called from.
			_disposedFrom = new RuntimeException("Called from:");
			// do not close twice, or we might close a client run by some other thread
			if (_rpcClient != null) {
				closeExistingClient();
			}
			_disposed = true;
		} finally {
			_clientW.unlock();
		}
	}

	/**
	 * Never returns false: a disposed proxy or a missing client is reported by throwing an
	 * IOException tagged UNKNOWNNODE.
	 */
	public boolean isConnected() throws IOException {
		boolean connected = true;
		_clientR.lock();
		try {
			if (_disposed) {
				connected = false;
			} else {
				connected =  getClient() != null;
			}
		} finally {
			_clientR.unlock();
		}
		if(!connected) {
			throw new IOException("Not connected. Please, review your connection details", 
					new TaggedIOException(MxsErrors.MXSERR_UNKNOWNNODE));
		}
		return connected;
	}

	/**
	 * A null result from the retry loop, meaning the timeout ran out with no tagged error seen,
	 * becomes an IOException tagged CONNECTIONBROKEN.
	 */
	public WorkPermit getWorkPermit(Session session, String[] ids, int type, String operation) throws IOException  {
		if (_disposed) {
			if (_disposedFrom != null) {
				_logger.log(Level.WARNING, "Cannot reconnect (client already disposed). Dispose request was called from: ", _disposedFrom);
			} 
			throw new IOException("Connection closed (client disposed)");
		}

		WorkPermit wp = doGetWorkPermit(session, ids, type, operation);
		if (wp == null) {
			logErrorAndInternals("Cannot get new work permit");
			throw new IOException("Not connected (failed to retrieve work permit). Please, review your connection details. Last suggested IP: " + _lastSuggestedIP, 
					new TaggedIOException(MxsErrors.MXSERR_CONNECTIONBROKEN));
		}
		return wp;
	}

	/**
	 * Retries until 30 s have passed and at least two attempts were made. A TaggedIOException that
	 * is not in RETRIABLE_ERRORS is rethrown at once.
	 */
	private WorkPermit doGetWorkPermit(Session session, String[] targets, int type, String operation) throws IOException  {
		final WorkPermitParams params = new WorkPermitParams();
		params.session = session;
		params.targets = targets;
		params.type = type;
		params.operation = operation;
		final BackoffStrategy backoff = new BackoffStrategy();
		WorkPermit wp = null;
		final long startAt = System.currentTimeMillis();
		final long timeoutAt = startAt + WORK_PERMIT_GET_TIMEOUT_MS;
		int i = 0;
		int lastReceivedError = 0;


		while(true) {
			boolean reconnect = false;
			String suggestedIP = null;
			// A missing client gets one reconnect before the attempt. If that also fails, the
			// attempt counts as a failure that needs a reconnect.
			mxsrpcClient useClient = getCurrentClient();
			if (useClient == null) {
				reconnect(null, null);
				useClient = getCurrentClient();
			}

			try {
				if (useClient != null) {
					final long getAt = System.currentTimeMillis();
					wp = getWorkPermitFromClient(params, useClient);

					if (wp == null) {
						// mark client for rebuild
						final String host = getCurrentHostName();
						_logger.warning("Unexpected null work permit from host: "
								+ host + " after [ms]: " + (System.currentTimeMillis() - getAt)
								+ ". Work permit started: " + (System.currentTimeMillis() - startAt) + " [ms] ago");
						reconnect = true;
					} else {
						break;
					}
				} else {
					reconnect = true;
				}
			} catch (TaggedIOException e) {
				// wrong credential, cannot recover here, rethrow
				lastReceivedError = e.getError();
				// A retriable error does not set reconnect, so the same client is reused after the
				// backoff.
				if(!isErrorOneOf(lastReceivedError, RETRIABLE_ERRORS)) {
					throw e;
				}
			} catch (ConnectionBrokenException e) {
				// got a clumsy response
				// mark client for rebuild
				final String host = getCurrentHostName();
				if (_logger.isLoggable(Level.FINE)) {
					_logger.log(Level.FINE, "Connection broken, host: " + host, e);
				}
				reconnect = true;
			} catch (NotConnectedException e) {
				final String host = getCurrentHostName();
				if (_logger.isLoggable(Level.FINE)) {
					_logger.log(Level.FINE, "Not connected, host: " + host, e);
				}
				// mark client for rebuild
				reconnect = true;
			}catch (NotSecurityGuard e) {
				// got wrong host, try with suggested one
				if(_logger.isLoggable(Level.FINE)) {
					_logger.fine("Node is not a security guard, try instead: " + e.getSuggestedIP());
				}

				suggestedIP = e.getSuggestedIP();
				reconnect = true;
			}

			i++;

			if(_logger.isLoggable(Level.FINE)) {
				_logger.log(Level.FINE,  "Tried to get work permit, how many times? {0}", i);
			}

			final long now = System.currentTimeMillis();
			// The i > 1 check guarantees a second attempt even if the first one alone took longer
			// than the timeout.
			if (now > timeoutAt && i > 1) {
				break;
			}

			// backoff if we need to retry (max wait 1 second)
			try {
				// The backoff runs before the reconnect, so a switch to a suggested IP waits a
				// fixed 100 ms.
				backoff.backoff(suggestedIP);
			} catch (InterruptedException e) {
				_logger.log(Level.WARNING, "Sleep during work permit retry has been interrupted");
				// The interrupt flag is restored before wrapping, so callers can still see the
				// interrupt.
				Thread.currentThread().interrupt();
				throw new RuntimeException(e);
			}

			if (reconnect) {
				// Passing the client that failed lets reconnect skip the rebuild if another thread
				// already replaced it.
				reconnect(suggestedIP, useClient);
			}
		}


		// lastReceivedError may come from an earlier retriable failure, not from the final
		// attempt.
		if(wp == null && lastReceivedError != 0) {
			throw new TaggedIOException(lastReceivedError);
		}
		return wp;
	}

	/**
	 * Best effort and used only in log messages; any failure gives null.
	 */
	private String getCurrentHostName() {
		try {
			final mxsrpcClient client = getCurrentClient();
			if (client == null) {
				return null;
			}
			final OncRpcClient rpcclient = client.getClient();
			if (rpcclient == null) {
				return null;
			}
			final InetAddress host = rpcclient.getHost();
			if (host == null) {
				return null;
			}
			return host.getHostAddress();
		} catch (Exception e) {
			return null;
		}
	}

	private mxsrpcClient getCurrentClient() {
		_clientR.lock();
		try {
			return _rpcClient;
		} finally {
			_clientR.unlock();
		}
	}

	/**
	 * Under the write lock, the client is rebuilt only if it is null or still the one that failed.
	 * The list is rotated first and the suggested IP is then moved to the front. Example: [A,B,C]
	 * with suggestion C becomes [B,C,A] and then [C,B,A], and C is used. With no suggestion, B is
	 * used. Only the first IP is tried, so the new client may be null.
	 */
	private void reconnect(String suggestedIP, mxsrpcClient previousClient) {
		if(_logger.isLoggable(Level.FINE)) {
			_logger.fine("Reconnect, suggested IP: " + suggestedIP
					+ ", previous client: " + previousClient);
		}

		_clientW.lock();
		try {
			final mxsrpcClient current = getClient();
			if (current == null || current == previousClient) {
				// set new client (if the local one is null) or is the same of the broken one we got
				shiftIPs();
				// move suggested IP at first position, before trying to ask for it
				if (suggestedIP != null && !suggestedIP.isEmpty()) {
					putFirst(suggestedIP);
					_lastSuggestedIP = suggestedIP;
				}

				// close the previous one
				try {
					if (previousClient != null) {
						previousClient.close();
					}
				} catch (Exception e) {
					// ignore on close / rebuild
				}

				// we create a new one only if we acquired a write lock because
				//we detected the RPC client was broken (otherwise someone else repaired it before we got the lock)
				final String ip = _ips.getFirst();
				final mxsrpcClient client = createConnectionTo(ip);
				// A null client is stored as well; the next request triggers another reconnect.
				setClient(client);
			}
		} finally {
			_clientW.unlock();
		}
	}

	/**
	 * Returns null for a null or empty IP, for an IOException, or when the factory returns null.
	 * It never throws IOException.
	 */
	private mxsrpcClient createConnectionTo(String ip) {
		mxsrpcClient client = null;

		if (ip != null && !ip.isEmpty()) {
			try {
				// build a list for compatibility with createConnectionToAny
				final String[] requested = new String[]{ip};
				// here we'll connect to an individual IP, we do not care too much about
				// the load balancing if we get a WP for it, because a request for work permit
				// is relatively cheap (no bulk amount of data transfer involved).
				client = _nf.createConnectionToAny(requested, _protocol, 
						_clusterId, true /* needs SG */, 0 /* no load to add */);
				if (client == null) {
					_logger.warning("Could not create connection to suggested securty guard IP: " + ip);
				}
			} catch (IOException ioe) {
				// got an exception
				if(_logger.isLoggable(Level.FINE)) {
					_logger.log(Level.FINE, "Could not connect to suggested IP: " + ip, ioe);
				}
			}
		} else {
			_logger.warning("Invalid suggested securty guard IP: " + ip);
		}

		return client;
	}

	/**
	 * The write lock is reentrant, so callers already holding it, such as reconnect, can call
	 * this.
	 */
	private void setClient(mxsrpcClient client) {
		_clientW.lock();
		try {
			closeExistingClient();
			_rpcClient = client;
		} finally {
			_clientW.unlock();
		}
	}

	/**
	 * Also called from dispose and setClient while the write lock is already held; reentrancy
	 * allows this.
	 */
	private void closeExistingClient() {
		_clientW.lock();
		try {
			if (_rpcClient != null) {
				try {
					_rpcClient.close();
				} catch (Exception e) {
					// ignore, cleaning up
				}
				_rpcClient = null;
			}
		} finally {
			_clientW.unlock();
		}
	}

	/**
	 * No locking here: callers must hold _clientLock, as isConnected (read lock) and reconnect
	 * (write lock) do.
	 */
	mxsrpcClient getClient() {
		return _rpcClient;
	}

	/**
	 * Removing before addFirst keeps the IP list free of duplicates. A suggested IP not yet in the
	 * list is added and stays there.
	 */
	private void putFirst(String suggestedIP) {
		_clientW.lock();
		try {
			_ips.remove(suggestedIP);
			_ips.addFirst(suggestedIP);

			if(_logger.isLoggable(Level.FINE)) {
				_logger.log(Level.FINE,  "Suggested IP was: " + suggestedIP
						+ ". Changed list of IPs, now: " + _ips);
			}

		} finally {
			_clientW.unlock();
		}
	}

	/**
	 * removeFirst relies on the list never being empty. The constructor guarantees this, and every
	 * removal is followed by an add.
	 */
	private void shiftIPs() {
		_clientW.lock();
		try {
			final String ip = _ips.removeFirst(); 
			_ips.addLast(ip);

			if(_logger.isLoggable(Level.FINE)) {
				_logger.log(Level.FINE,  "Changed list of IPs, now: " + _ips);
			}

		} finally {
			_clientW.unlock();
		}

	}

	/**
	 * The read lock only guards the iteration; createConnectionTo does not touch _ips. The loop
	 * stops at the first client whose inner OncRpcClient is present.
	 */
	private mxsrpcClient createConnection() {
		mxsrpcClient client = null;

		_clientR.lock();
		try {
			for(String ip: _ips) {
				try {				
					if(_logger.isLoggable(Level.FINE)) {
						_logger.log(Level.FINE, "Try to create connection to: {0}", ip);
					}
					client = createConnectionTo(ip);

					// check is not null and inner client is not null
					if(client != null && client.getClient() != null) {
						break;
					} else {
						// Thrown only to reach the logging in the catch below and move on to the
						// next IP.
						throw new IOException();
					}

				} catch (IOException e) {
					if(_logger.isLoggable(Level.FINE)) {
						_logger.log(Level.FINE, "Got exception when trying to create SG connection at: " + ip, e);
					}
				}
			}
		} finally {
			_clientR.unlock();
		}

		if(client == null) {
			logErrorAndInternals("Cannot create connection to any of the IPs");
		}

		return client;
	} 

	private final static mxsTarget createTargets(String[] ids, int type)
	{
		// create the targets or MXS self tags
		if (ids == null) {
			// A null id array is sent as a single empty-string target.
			ids = new String[] { "" };
		}
		final mxsTarget targets = new mxsTarget(new target());
		targets.value.targets = new mxsString[ids.length];
		for (int i = 0; i < ids.length; i++) {
			targets.value.targets[i] = new mxsString(ids[i]);
		}
		targets.value.type = type;

		return targets;
	}

	/**
	 * The error code is checked before the cookie. Any error other than 0 or NOTSECGUARD becomes a
	 * TaggedIOException. An empty cookie becomes either a NotSecurityGuard carrying a suggested IP
	 * or a ConnectionBrokenException, both of which lead to a reconnect.
	 */
	private WorkPermit getWorkPermitFromClient(WorkPermitParams params, mxsrpcClient sgConnection) 
			throws NotSecurityGuard, NotConnectedException, ConnectionBrokenException, TaggedIOException {

		if(_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "getWorkPermitFromRPC() with client = {0}", sgConnection);
		}

		if(sgConnection == null || sgConnection.getClient() == null) {
			throw new NotConnectedException();

		}

		final String vaultId = params.getVaultId();
		final String userid = params.getAccessKeyId();

		final mxsTarget targets = createTargets(params.targets, params.type);

		resMxsWorkPermit rpcWP;
		try {
			rpcWP = sgConnection.rpcGetWorkPermit_2(
					new mxsString(vaultId), 
					new mxsString(userid),
					targets, 
					new mxsString(params.operation));
		} catch(OncRpcException e) {
			// Transport failures are mapped to ConnectionBrokenException so the caller rebuilds
			// the client.
			throw new ConnectionBrokenException(e);
		} catch (IOException e) {
			throw new ConnectionBrokenException(e);
		}

		// null work permit from RPC call
		if(rpcWP == null) {
			throw new ConnectionBrokenException();
		} 

		final int error = rpcWP.value.error.value.value;
		validateError(error, SecurityGuardProxy.ACCEPTABLE_ERRORS);

		// empty cookie: no work permit was granted
		if(rpcWP.value.cookie.value.length == 0) {
			if(error == MxsErrors.MXSERR_NOTSECGUARD) {
				// not a security guard, suggest the one given
				final String ip = rpcWP.value.nodeArray.value[0].value;
				throw new NotSecurityGuard(ip);

			} else {
				// cookie == 0, but 313 not given, we should try again later
				throw new ConnectionBrokenException();
			}
		}

		final InternalAccessKey accessKey =  InternalAccessKey.from(userid, params.secretAsBytes());
		return new WorkPermit(accessKey, rpcWP.value, _protocol);
	}


	/**
	 * 0 means success. Codes listed in filters are tolerated; anything else is thrown.
	 */
	protected static void validateError(int errorCode, mxsErrorCode[] filters) throws TaggedIOException {
		if(errorCode == 0) {
			// no error, everything is fine
			return;
		} else if(isErrorOneOf(errorCode, filters)) {
			// error is one of tolerated ones
			return;
		}
		// some error we can't handle
		TaggedIOException ex = new TaggedIOException(errorCode);
		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "TaggedIOException on validating error code: {0}", ex.getMessage());
		}
		throw ex;
	}

	// throws an NPE on null filters
	private static boolean isErrorOneOf(int errorCode, mxsErrorCode[] filters) {
		for(mxsErrorCode err: filters) {
			if(err.value.value == errorCode) {
				return true;
			}
		}

		return false;
	}


	private final static mxsErrorCode getError(int code) {
		return new mxsErrorCode(new mxsInt32(code));
	}

	private void logErrorAndInternals(String msg) {
		String ips = null;
		_clientR.lock();
		try {
			ips = "" + _ips.toString();
		} catch(Exception e) { // do not want to catch errors while reporting
		} finally {
			_clientR.unlock();
		}

		_logger.log(Level.WARNING, msg + ". Proxy closed? " + _disposed + ", clusterId: "
				+ _clusterId + ", protocol: " + _protocol +  ", provided IPs: "
				+ ips + ", node availability: " + _availManager
				);
	}


	private class WorkPermitParams {
		Session session;
		String[] targets;
		int type;
		String operation;

		String getVaultId() {
			return session.getVault();
		}

		String getAccessKeyId() {
			return session.getUser();
		}

		byte[] secretAsBytes() {
			return session.getPasswordAsBytes();
		}
	}

	private static class NotConnectedException extends Exception {

		private static final long serialVersionUID = 1813600368487555232L;

	}

	private static class NotSecurityGuard extends Exception {

		private static final long serialVersionUID = 5623508222523614560L;

		private final String _suggestedIP;

		private NotSecurityGuard(String suggestedIP) {
			_suggestedIP = suggestedIP;
		}
		private String getSuggestedIP() {
			return _suggestedIP;
		}
	}

	// no cookie for work permit, but no error from secguard as well
	private static class ConnectionBrokenException extends Exception {
		private static final long serialVersionUID = 3511463021116480508L;

		private ConnectionBrokenException() {
		}
		private ConnectionBrokenException(Throwable e) {
			super(e);
		}
	}


	/**
	 * The first call never waits. A suggested IP always waits 100 ms. Otherwise the wait goes 50,
	 * 100, 200, 400, 800 ms, then is capped at 1000. A suggested wait also sets previousWaitMs, so
	 * the next plain retry waits 200 ms.
	 */
	static class BackoffStrategy {
		final static long SLEEP_TIME_WITH_SECGUARD_SUGGESTED = 100;
		final static long SLEEP_TIME_INCREMENT = 50; 
		final static long SLEEP_TIME_MAX = 1000; 

		interface WaitHandler {
			void waitMs(long ms) throws InterruptedException;
		}

		private int backoffCount = 0;
		private long previousWaitMs = 0;
		/**
		 * When this is null, the thread really sleeps.
		 */
		WaitHandler waitHandler;

		/** 
		 * Sleep if needed before we do another attempt.
		 * Uses data from previous call to implement backoff.
		 */
		void backoff(String suggestedSecGuardIP)  throws InterruptedException {
			backoffCount ++;

			if(backoffCount == 1) {
				// first try, always do effort, no initial backoff
				return;
			}

			// waiting mechanism - initial time small and increase progressively...
			long waitMs;
			if (suggestedSecGuardIP != null && !suggestedSecGuardIP.isEmpty()) {
				waitMs = SLEEP_TIME_WITH_SECGUARD_SUGGESTED;
			} else if (previousWaitMs == 0) {
				waitMs = SLEEP_TIME_INCREMENT;
			} else {
				waitMs = previousWaitMs * 2;
			}

			// protect against overflow - should not happen
			if (waitMs < 0) {
				waitMs = SLEEP_TIME_MAX;
			}

			// do not sleep more than max
			waitMs = Math.min(waitMs, SLEEP_TIME_MAX);

			// setup for next call (if we move now and we fail again)
			previousWaitMs = waitMs;


			if(waitMs > 0) {
				if(waitHandler == null) {
					// real actual sleep on the thread
					Thread.sleep(waitMs);
				} else {
					// used for tests, fake it
					waitHandler.waitMs(waitMs);
				}
			}
		}
	}
}
