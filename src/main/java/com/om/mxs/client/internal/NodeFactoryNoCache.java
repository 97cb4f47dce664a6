/*
 * Implements the same factory contract without keeping any nodes: each getWorkNode call builds a
 * fresh WorkNode, connectedIPs reports none, and dispose does nothing. Connections still go
 * through a ConnectionCreator set up with the client's cluster ID. getSecurityGuard resolves the
 * given names and builds a proxy over the whole list without first looking for a connected node. A
 * broken connection only closes the node's RPC client, and remote closes are just logged.
 */
package com.om.mxs.client.internal;

import com.om.mxs.client.InternalRpcClient;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.util.OID;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.ConnectionEventHandler;
import org.acplt.oncrpc.OncRpcClient;
import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.OncRpcTcpClient;

public class NodeFactoryNoCache implements NodeFactoryInterfaceInternal {
    private static final Logger _logger = Logger.getLogger(NodeFactoryNoCache.class.getName());
    /**
     * Source of connections and of the availability manager handed to every security guard proxy
     * this factory builds.
     */
    private final ConnectionCreator _cc;
    private final InternalRpcClient _client;
    public NodeFactoryNoCache(InternalRpcClient client) {
        _client = client;
        // The handler only logs remote closes, since there is no node table to clean up.
        ConnectionEventHandler handler = new ConnectionEventHandler() {
            @Override
            public void handle(OncRpcClient client, ConnectionEvent e) {
                NodeFactoryNoCache.handleConnectionEvent(client, e);
            }
        };
        // A null client fails here with NullPointerException, whereas NodeFactory accepts null.
        String clusterId = _client.getClusterId().toString();
        SecurityClientCallback securityCallback = new SecurityClientCallback(clusterId);
        _cc = new ConnectionCreator(handler, securityCallback);
    }

	@Override
	public WorkNode getWorkNode(final String clusterId, final int protocol, final String ip) throws IOException, OncRpcException {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.log(Level.FINER, "Got null as worknode for cluster: " + clusterId + " and IP " + ip + ", protocol: "+protocol);
        }
		if (clusterId == null) {
			throw new IOException("Invalid clusterID = null");
		}
		if (ip == null || ip.length() == 0) {
			throw new IOException("Invalid IP address: "+ip);
		}
		// Host names are resolved to a literal address before the node is built; an unknown name
		// throws UnknownHostException.
		String ip_addr =InetAddress.getByName(ip).getHostAddress();
		int validProtocol = getValidProtocol(protocol);
        // No lookup or reuse takes place, so two calls for the same address return two distinct
        // nodes.
        return createNewWorkNode(clusterId, ip_addr, validProtocol);
	}

	@Override
	public void connectionBroken(WorkNode node) {
		if (node==null) {
			return;
		}
        // Only the RPC client is closed; the node itself is not disposed and no address is marked
        // unavailable. A node without a client is ignored.
        mxsrpcClient client = node.get_rpcclient();
        if (client==null) {
            return;
        }
        // close client in RPC system
        try {
            // Close failures are logged at WARNING and swallowed so they do not reach the caller.
            client.close();
        } catch (Exception e) {
            _logger.log(Level.WARNING, "Could not close: "+client, e);
        }
	}
	
    private WorkNode createNewWorkNode(String clusterId, String ip, int protocol) {
    	_logger.log(Level.FINEST, "Creating new WorkNode object with IP = {0}", ip);
        return new WorkNode(clusterId, ip, get_port(protocol), protocol, this);
    }	

    @Override
    public AvailabilityManager getAvailabilityManager() {
        return _cc.getAvailabilityManager();
    }

    @Override
    public mxsrpcClient createConnectionToAny(final String[] addresses, int protocol, String clusterId) throws IOException {
        int port = get_port(protocol);
        return _cc.createConnectionToAny(addresses, port, protocol, clusterId);
    }
    
    @Override
    public String[] connectedIPs() {
        return new String[0];
    }

    @Override
    public SecurityGuardProxy getSecurityGuard(String clusterId, int protocol, String[] ip) {
        _logger.log(Level.FINEST, "Create new security guard to cluster: {0}", clusterId);

        if (ip == null) {
            return null;
        }

        // Every entry, literal or name, goes through InetAddress; unresolvable entries are
        // dropped, and an empty result makes the method return null.
        List<String> ips = resolveDnsNames(ip);
        if (ips.size() == 0) {
        	_logger.log(Level.WARNING, "List of IP addresses to use for security guard is empty, given: {0}", Arrays.toString(ip) );
        	return null;
        }
        
        ip = ips.toArray(new String[ips.size()]);
        if (_logger.isLoggable(Level.FINE)) {
        	_logger.log(Level.FINEST, "IP table contains: {0}", Arrays.toString(ip));
        }
        
        // Protocols other than 6 and -6 are coerced to -6.
        return createSecurityGuard(clusterId, getValidProtocol(protocol), ips);
    }

    @Override
    public mxsrpcClient createConnectionToAny(final String[] addresses, int protocol, String clusterId,
            boolean ignoreAvailability, int retries) throws IOException {
        int port = get_port(protocol);
        return _cc.createConnectionToAny(addresses, port, protocol, clusterId, ignoreAvailability, retries);
    }

    @Override
    public void dispose() {
        
    }  
    
    /**
     * Example: 6 and -6 stay as they are, anything else becomes -6.
     */
    private static int getValidProtocol(int protocol) {
        int validProtocol = protocol;
        switch (protocol) {
        case -6:
        case 6:
            break;
        default:
        	validProtocol = -6;
        }
        return validProtocol;
    }
    
    // returns value based on protocol
    static int get_port(int protocol) {
        // Protocol 6 maps to port 1908 and everything else to 1907, the same mapping as
        // NodeFactory.get_port.
        int port;
        switch (protocol) {
        case 6:
            port = 1908;
            break;
        default:
            port = 1907;
            break;
        }
        return port;
    }
    
    /**
     * Static because it touches no instance state; only CLOSED_BY_REMOTE is logged, at FINE, and
     * no other action is taken.
     */
    private static void handleConnectionEvent(OncRpcClient client, ConnectionEventHandler.ConnectionEvent event) {
        if (client==null) {
            return;
        }
        //handle event from client
        if (ConnectionEventHandler.ConnectionEvent.CLOSED_BY_REMOTE.equals(event)) {
            if (client instanceof OncRpcTcpClient) {
                Socket socket = ((OncRpcTcpClient)client).getSocket();
                _logger.fine("Connection closed: " + client.getHost() + ", socket: " + socket);
            } else {
                _logger.fine("Connection closed: "+client.getHost()+", server port: " + client.getPort()); 
            }
        }
    }

    // translates DNS names like machine.domain.com into IP address
    private static List<String> resolveDnsNames(String[] ip) {
        // Resolves in input order; literal addresses need no separate check here because
        // InetAddress.getByName accepts them as well as names.
        List<String> ips = new LinkedList<String>();
        for(int i = 0 ; i < ip.length ; i++) {
            try {
                String ip_addr = InetAddress.getByName(ip[i]).getHostAddress();
                ips.add(ip_addr);
            } catch (UnknownHostException e) {
            }
        }
        return ips;
    }
    
    private SecurityGuardProxy createSecurityGuard(String clusterId, int protocol, List<String> ips) {

        // Builds one proxy over all resolved addresses in their given order. If the connection
        // check fails the proxy is disposed, and only an exception during construction leaves the
        // result null.
        String ipArray[] = ips.toArray(new String[ips.size()]);
        String ipsString = Arrays.toString(ipArray);
        _logger.log(Level.FINE, "None of the specified IPs points to a valid worknode, trying to create new security guard using IPs: {0}", ipsString);
        SecurityGuardProxy sg = null;
        try {
            sg = createSecurityGuardProxy(clusterId, ipArray, protocol);
            if (sg.isConnected()) {
                _logger.log(Level.FINE, "New security guard IP = {0} is contactable, security guard connection ready", ipsString);
            } else {
                _logger.log(Level.INFO, "Cannot contact with nodes using IPs = {0}. Closing SG connection", ipsString);
                sg.dispose();
            }
        } catch (Exception e) {
            _logger.log(Level.WARNING, "Exception on contacting with nodes, IPs = " + ipsString + ". Closing security guard connection", e);
            
            if (sg != null) {
                sg.dispose();
            }
        }

        if (sg == null) {
            _logger.log(Level.WARNING, "Security guard not created. Tried to use IPs: {0}", ipsString);
        } else {
            _logger.log(Level.FINE, "Return new securityGuard. Connected using {0}", ipsString);
        }

        return sg;
    }

    /**
     * Protocol 6 yields the RPC proxy and every other value yields the SRPC proxy; both get the
     * cluster OID, the addresses, the availability manager and this factory.
     */
    private SecurityGuardProxy createSecurityGuardProxy(String clusterId, String ips[], int protocol) {
        SecurityGuardProxy sg;
        switch (protocol) {
        case 6:
            sg = new RPCSecurityGuardProxy(new OID(clusterId), ips, _cc.getAvailabilityManager(), this);
            break;
        default:
            sg = new SRPCSecurityGuardProxy(new OID(clusterId), ips, _cc.getAvailabilityManager(), this);
            break;
        }
        return sg;
    }
    
}
