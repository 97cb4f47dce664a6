package com.om.mxs.client.internal;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.utils.StringUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.ConnectionEventHandler;
import org.acplt.oncrpc.OncRpcClient;
import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.security.SecurityCallbackClient;

/**
 * Opens an RPC connection to the first address that accepts one and records success or failure per
 * address in the availability manager.
 */
class ConnectionCreator {
	
	private static final Logger _logger = Logger.getLogger(ConnectionCreator.class.getName());
	
	/**
	 * With these defaults, a call can make 4 passes over the addresses with up to 3 waits of 4000
	 * ms, so about 12 s of sleeping before the final failure.
	 */
	private static final int SLEEP_TIME_MS = 4000;
	private static final int MAX_TRIES = 4;
	private static final int TIME_OF_LOCKING_MS = 5000;
	
	private final AvailabilityManager _availMan = new AvailabilityManager(TIME_OF_LOCKING_MS);

	private final ConnectionEventHandler _handler;
	private final SecurityCallbackClient _securityCallback;
	
	ConnectionCreator(ConnectionEventHandler handler, SecurityCallbackClient callback) {
		_handler = handler;
		_securityCallback = callback;
	}


	/**
	 * Create connection to one of the nodes from the nodeIps list.
	 * Try to create connection to all nodes before return a failure.
	 * Behavior detailed:
	 * 1. This creates connection to any of the nodeIps.
	 * 2. Try, until connection not ready and not more than number of retries.
	 * 1. - go to 2 if need more retries till MAX_TRIES or return success.
	 * 3. If need more retry then wait for SLEEP_TIME_MS because one IP
	 *    from the the list of ips didn't succeed.
	 * 4. Go to 1.
	 *
	 * @param nodeIps list of ips.
	 * @return connected connection to one of given ips.
	 */
	protected mxsrpcClient createConnectionToAny(
			String[] nodeIps, int port, int protocol, String clusterId) throws IOException
	{
		// Availability checks are on and the default is 4 tries.
		return createConnectionToAny(nodeIps, port, protocol, clusterId, false, MAX_TRIES);
	}
	
	/**
	 * Description as in {@link #createConnectionToAny(String[], int, int, String)} (the same but with extra params)
	 * 
	 * @param ignoreAvailability - make it true if you wants skip checking availability (and waiting)
	 * @param retries - max nr of tries
	 */
	protected mxsrpcClient createConnectionToAny(final String[] nodeIps, final int port, final int protocol, final String clusterId, final boolean ignoreAvailability, final int retries) throws IOException {
		
		if (_logger.isLoggable(Level.FINE))  _logger.log(Level.FINE, "Creating new connection to any of: " + StringUtils.arrayToString(nodeIps));
		mxsrpcClient clientConnection = null;
		
		int tryNum = 0;
		boolean available = false; //important only when only one ip is given
		while(true) {
			//try creating connection to node.
			clientConnection = establishConnection(nodeIps, port, protocol, clusterId, ignoreAvailability);
			if(clientConnection != null) break;
			
			// A retries value of 1 or less allows one pass only. The failure carries
			// MXSERR_UNKNOWNNODE (200).
			if(++tryNum >= retries) {
				throw new TaggedIOException(
						"Cannot contact with any of " + nodeIps.length + " node(s), " + StringUtils.arrayToString(nodeIps) + 
						". Tried " + tryNum + " time(s)", MxsErrors.MXSERR_UNKNOWNNODE);
			}
			
			
			//one node was given
			//but it was blocked (so don't establish connection with it)
			//so don't block calling thread (skip calling sleep method)
			if (nodeIps.length == 1 && !available && !ignoreAvailability) {
				// With one address and availability checks on, the next try starts at once without
				// waiting.
				if (_logger.isLoggable(Level.FINE))  _logger.log(Level.FINE, "Skip waiting procedure if only one IP given and it is unavailable: {0}", nodeIps[0]);
				continue;			
			}
			
			//sleep before next try
			//if more then one IP then choose next IP to create connection
			try {
				Thread.sleep(SLEEP_TIME_MS);
			} catch (InterruptedException e) {
				// An interrupt during the wait ends the whole call with an IOException.
				throw new IOException("Creation of a connection to the node interrupted!");
			}
		}
		
		if (_logger.isLoggable(Level.FINE))  _logger.log(Level.FINE, "Connection created to: " + StringUtils.arrayToString(nodeIps) + ", rpcClient = " + clientConnection);
		return clientConnection;
	}

	/**
	 * Tries each available address once and returns the first connection created, or null.
	 */
	private mxsrpcClient establishConnection(final String[] nodeIps, final int port, final int protocol, final String clusterId, boolean ignoreAvailability)
	{
		mxsrpcClient conn = null;
		// Addresses are tried in list order, once each per pass. If every address is skipped as
		// unavailable, the result is null and the pass still counts as a try.
		for(int j = 0; j<nodeIps.length; j++) {
			final String adr = nodeIps[j];
			final boolean available = ignoreAvailability ? true : _availMan.isAvailable(adr);
			
			//skip recreating connections if node blocked
			if(!available) {
				if (_logger.isLoggable(Level.FINE))  _logger.log(Level.FINE, "IP unavailable: skip creating connection to node: {0} on port " + port, adr);
				continue;
			}
			
			//try creating connection to node.
			try {
				if (_logger.isLoggable(Level.FINE))  _logger.log(Level.FINE, "Creating connection to node: {0} on port " + port, adr);
				// The security callback is installed only while the connection is built. Clearing
				// it in finally keeps it from staying installed when creation throws.
				SecurityCallbackClient.setSecurityCallback(_securityCallback);
				try {
					conn = createConnection(adr, port, protocol);
				} finally {
					SecurityCallbackClient.clearSecurityCallback();
				}
				if (_logger.isLoggable(Level.FINE))  _logger.log(Level.FINE, "Created connection to node: {0}, conn: " + conn, adr);
				if(!ignoreAvailability) {
					// Results are recorded only when availability checks are on. A success or a
					// failure here affects whether later calls skip this address.
					_availMan.setAvailability(adr, true);
				}
				return conn;
			} catch (Exception e) {
				_logger.log(Level.FINE, "Exception on creating connection to address: " + adr, e);
				if (!ignoreAvailability) {
					_availMan.setAvailability(adr, false);
				}
				// Closes a connection that was created before a later step threw, so it does not
				// stay open.
				closeSilently(conn);
				conn = null;
			}
		}
		return conn;
	}

	private static void closeSilently(mxsrpcClient conn) {
		if (conn != null) {
			try { conn.close(); } catch (Exception e) {/*NOP*/}
			conn = null;
		}
	}
	
	private mxsrpcClient createConnection(final String addr, final int port, final int protocol)
				throws OncRpcException, IOException, UnknownHostException
	{
		//resolve the address
		final InetAddress address = InetAddress.getByName(addr);
		
		//create new connection
		mxsrpcClient clientConnection = new mxsrpcClient(address, port, protocol);
		final OncRpcClient client = clientConnection.getClient();
		//set the RPC client's 
		//encoding char set on the wire 
		client.setCharacterEncoding("UTF-8");
		//set the connection error handler
		client.setConnectionEventHandler(_handler);
		
		if (_logger.isLoggable(Level.FINE))  {
			_logger.log(Level.FINE, "Created new connection, IP: " + address);
		} else if (_logger.isLoggable(Level.FINEST)) {
			_logger.log(Level.FINEST, "Created new connection, IP: " + address, new RuntimeException("Called from:"));
		}
		
		return clientConnection;
	}

	/**
	 * @return the _availMan
	 */
	AvailabilityManager getAvailabilityManager() {
		return _availMan;
	}

}
