package com.om.mxs.client.internal;

import com.om.mxs.client.stubs.mxsrpcClient;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

/**
 * A connection to one node of a cluster (IP and port), shared by the commands run on that node.
 * The connection is made when the node is created; if that fails, or after {@link #dispose()},
 * the RPC client is null and the node factory makes a new one.
 */
public class WorkNode {

	private static final Logger _logger = Logger.getLogger(WorkNode.class.getName());

	private final String _clusterId;
	private final String _ip;
	private final int _port;
	private final int _protocol;

	private volatile mxsrpcClient _rpcclient;

	WorkNode(String clusterId, String ip, int port, int protocol, NodeFactoryInterfaceInternal nodeFactory) {
		_clusterId = clusterId;
		_ip = ip;
		_port = port;
		_protocol = protocol;
		try {
			_rpcclient = nodeFactory.createConnectionToAny(new String[]{ip}, protocol, clusterId);
		} catch (IOException e) {
			_logger.log(Level.FINE, "Could not connect to node " + getAddressesStr(), e);
			_rpcclient = null;
		}
	}

	public mxsrpcClient get_rpcclient() {
		return _rpcclient;
	}

	void set_rpcclient(mxsrpcClient client) {
		_rpcclient = client;
	}

	/** @return the IP address of the node */
	public String getAddresses() {
		return _ip;
	}

	/** @return IP address and port of the node, for messages */
	public String getAddressesStr() {
		return _ip + ":" + _port;
	}

	String get_clusterId() {
		return _clusterId;
	}

	/**
	 * Checks the connection with a ping.
	 * @return false if there is no connection or the ping failed on the RPC level
	 * @throws IOException if the ping failed on the transport
	 */
	boolean isConnected() throws IOException {
		final mxsrpcClient client = _rpcclient;
		if (client == null) {
			return false;
		}
		try {
			client.rpcPing_2(0);
			return true;
		} catch (OncRpcException e) {
			_logger.log(Level.FINE, "Ping failed on node " + getAddressesStr(), e);
			return false;
		}
	}

	/** Closes the connection; the node keeps no client afterwards. */
	void dispose() {
		final mxsrpcClient client;
		synchronized (this) {
			client = _rpcclient;
			_rpcclient = null;
		}
		if (client != null) {
			try {
				client.close();
			} catch (Exception e) {
				_logger.log(Level.FINE, "Exception on closing connection to node " + getAddressesStr(), e);
			}
		}
	}

	@Override
	public String toString() {
		return "WorkNode[" + getAddressesStr() + ", protocol=" + _protocol + ", cluster=" + _clusterId
				+ ", client=" + _rpcclient + "]";
	}
}
