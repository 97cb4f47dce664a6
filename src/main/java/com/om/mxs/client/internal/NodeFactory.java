/*
 * Caches one WorkNode per "ip:port" key and builds security guard proxies over lists of node
 * addresses. getWorkNode turns the host into an address and coerces the protocol.
 * getWorkNodeInternal then looks the node up in the concurrent map, rebuilds its RPC client if
 * that client is null, and creates and stores a new node under a lock only on a miss. All
 * connections come from one ConnectionCreator, and its availability manager is updated when a
 * node's connection breaks. Remote closes return here through the handler registered in the
 * constructor, which finds the node owning the closed client.
 */
package com.om.mxs.client.internal;

import com.om.mxs.client.InternalRpcClient;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.util.OID;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.acplt.oncrpc.ConnectionEventHandler;
import org.acplt.oncrpc.OncRpcClient;
import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.OncRpcTcpClient;

public class NodeFactory implements NodeFactoryInterfaceInternal {
    
    private static final Logger _logger = Logger.getLogger(NodeFactory.class.getName());    
    // Regexp pattern for validating IP address
    private static final String IPADDRESS_PATTERN =
    		"^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
    				"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
    				"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
    				"([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

    private final Pattern _ipPattern = Pattern.compile(IPADDRESS_PATTERN);

    private final Map<String, WorkNode> _nodes = new ConcurrentHashMap<String, WorkNode>();
    /**
     * Serializes the check-then-create step in getWorkNodeInternal so two threads missing the same
     * key do not both create and store a node.
     */
    private final Object _createNodeSync = new Object();
    private final ConnectionCreator _cc;
    private final InternalRpcClient _apiClient;

    public NodeFactory(InternalRpcClient apiClient) {
        _apiClient = apiClient;
        // Connections made by _cc report their events here; handleConnectionEvent uses them to
        // find and drop the node whose connection the remote side closed.
        ConnectionEventHandler handler = new ConnectionEventHandler() {
            @Override
            public void handle(OncRpcClient client, ConnectionEvent e) {
                NodeFactory.this.handleConnectionEvent(client, e);	
            }
        };
        // A null apiClient gives a null cluster ID to the security callback instead of failing
        // here.
        String clusterId = ((_apiClient != null) ? _apiClient.getClusterId().toString() : null);
        SecurityClientCallback securityCallback = new SecurityClientCallback(clusterId);
        _cc = new ConnectionCreator(handler, securityCallback);
    }

    /**
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        _logger.log(Level.FINE, "NodeFactory: finalize() started, NodeFactory = {0}", this);
        dispose();
    }

    /**
     * Disposes all worknodes. Clears worknodes map.
     */
    @Override
    public synchronized void dispose() {
        _logger.log(Level.FINE, "NodeFactory: disposing factory: {0}", this);
        // Nodes are disposed first and only then removed, so each node present during the loop has
        // dispose called before the map is emptied.
        for (WorkNode n : _nodes.values()) {
            n.dispose();
        }
        _nodes.clear();
    }
    
    private static void closeConnection(final WorkNode node) {
        _logger.log(Level.FINE, "Factory closes connection to node: {0}", node);
        node.dispose();
    }

    @Override
    public void connectionBroken(final WorkNode node) {
        if (node == null) {
            return;
        }
    	
        // The node is disposed first; then its address string is marked unavailable in the shared
        // availability manager, unless the node reports a null or empty address.
        closeConnection(node);
        String ip = node.getAddresses();
        _logger.log(Level.FINE, "Connection to IP {0} has been broken", ip);
        if (ip != null && !ip.isEmpty()) {
            _cc.getAvailabilityManager().setAvailability(ip, false);
        }
    }

    @Override
    public SecurityGuardProxy getSecurityGuard(String clusterId, int protocol, String ip[]) throws TaggedIOException {
        _logger.log(Level.FINEST, "Create new security guard to cluster: {0}", clusterId);

        // A null table returns null rather than throwing; names that fail to resolve are dropped,
        // so a table holding only unresolvable names also yields null.
        if (ip == null) {
            return null;
        }
        List<String> ips = resolveDnsNames(ip);
        if (ips.size() == 0) {
            _logger.log(Level.WARNING, "List of IP addresses to use for security guard is empty, given: {0}", Arrays.toString(ip));
            return null;
        }
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINEST, "IP table contains: {0}", ips);
        }
        // Any protocol other than 6 or -6 is coerced to -6 before lookup and proxy creation.
        return createSecurityGuard(clusterId, getValidProtocol(protocol), ips);
    }

    /**
     * Walks the resolved addresses in order and uses the first one whose cached node for this
     * cluster and port is connected, moving that address to the front of the proxy's list. Nodes
     * that are disconnected or throw during the check are passed to connectionBroken and skipped.
     * If no address qualifies, a proxy is built over the list in its given order.
     */
    private SecurityGuardProxy createSecurityGuard(String clusterId, int protocol, List<String> ips) {
        for (String ip_addr : ips) {
            if (_logger.isLoggable(Level.FINEST)) {
                _logger.log(Level.FINEST, "Try to find worknode with IP {0}, protocol: " + protocol, ip_addr);
            }
            // findNode may itself evict a node cached for another cluster and return null, which
            // falls through to the not-found branch.
            WorkNode node = findNode(clusterId, ip_addr, protocol);
            
            if (node != null) {
                _logger.log(Level.FINEST, "Found worknode with IP {0}, check if connected...", ip_addr);
                try {
                    if (!node.isConnected()) {
                        _logger.log(Level.FINE, "Cannot contact worknode IP {0}, closing it", ip_addr);
                        connectionBroken(node); // close invalid worknode
                        continue;
                    } else {
                    	_logger.log(Level.FINEST, "Worknode with IP {0} is contactable, use it as a first one", ip_addr);
                    	// Example: ips [a, b, c] with b connected gives [b, a, c].
                    	String ipOrdered[] = prepareIpTable(ips, ip_addr);
                    	return createSecurityGuardProxy(clusterId, ipOrdered, protocol);
                    }
                } catch (IOException e) {
                    _logger.log(Level.FINE, "Exception on contacting worknode IP " + ip_addr + ", closing it.", e);
                    connectionBroken(node); // close invalid worknode
                    continue;
                }
            } else {
                _logger.log(Level.FINE, "WorkNode not found for: {0}, protocol: " + protocol, ip_addr);
            }
        }
        
        // Reached when no cached node was usable, including when the map holds none of these
        // addresses.
        String ipArray[] = ips.toArray(new String[ips.size()]);
        String ipsString = Arrays.toString(ipArray);
        _logger.log(Level.FINE, "None of the specified IPs points to a valid worknode, trying to create new security guard using IPs: {0}", ipsString);
        SecurityGuardProxy sg = null;
        try {
            // Failures in construction or in the connection check are caught and logged below; sg
            // stays null only if the proxy constructor itself threw.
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
     * Protocol 6 selects the RPC proxy; every other value, including -6, selects the SRPC proxy.
     * Both proxies get the cluster OID, the address list, the shared availability manager and this
     * factory.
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

	@Override
	public WorkNode getWorkNode(final String clusterId,
								final int protocol,
								final String ip) throws IOException, OncRpcException
	{
		if (clusterId == null) {
			throw new IOException("Invalid clusterID = null");
		}
		if (ip == null || ip.length() == 0) {
			throw new IOException("Invalid IP address: "+ip);
		}

		// Host names are resolved to a literal address so the cache key is the same whatever form
		// the caller used; an unknown name throws UnknownHostException, which is an IOException.
		String ip_addr =InetAddress.getByName(ip).getHostAddress();
		int validProtocol = getValidProtocol(protocol);

		return getWorkNodeInternal(clusterId, ip_addr, validProtocol);
	}

    @Override
    public mxsrpcClient createConnectionToAny(final String[] addresses, int protocol, String clusterId) throws IOException {
        // The port is derived only from the protocol: 6 uses 1908 and any other value uses 1907.
        int port = get_port(protocol);
        return _cc.createConnectionToAny(addresses, port, protocol, clusterId);
    }

    @Override
    public mxsrpcClient createConnectionToAny(final String[] addresses, int protocol, String clusterId, boolean ignoreAvailability, int retries) throws IOException {
        int port = get_port(protocol);
        return _cc.createConnectionToAny(addresses, port, protocol, clusterId, ignoreAvailability, retries);
    }
	
	
	/**
	 * Double-checked lookup: the first probe runs without the lock, and only a miss takes
	 * _createNodeSync to probe again and then create.
	 */
	private WorkNode getWorkNodeInternal(String clusterId,
										 String ip,
										 int protocol) throws IOException 
	{
		WorkNode node = connectToNodeFromTable(clusterId, ip, protocol);

		// prepare new work node
		if (node == null) {
			if (_logger.isLoggable(Level.FINER)) {
				_logger.log(Level.FINER, "Got null as worknode for cluster: " + clusterId + " and IP " + ip + ", protocol: "+protocol);
			}
			// we start to create a new entry
			synchronized (_createNodeSync) {
				// we check again, in case another thread has added the node 
				node= connectToNodeFromTable(clusterId, ip, protocol);
				if (node==null) {
					node = createNewWorkNode(clusterId, ip, protocol);
					if (node!=null) {
						int port = get_port(protocol);
						String key = getKey(ip, port);
						// Any node still stored under the key is disposed before it is replaced,
						// so this put does not drop a node without disposing it.
						WorkNode wn = _nodes.remove(key);
						if (wn!=null) {
							wn.dispose();
						}
						_nodes.put(key, node);
					}
				}
			}
		}
		return node;
	}	
	
	/**
	 * Returns the cached node for this cluster, address and port, or null. A hit whose RPC client
	 * is null gets a fresh client connected to this single address before it is returned, and a
	 * connect failure propagates as IOException.
	 */
	private WorkNode connectToNodeFromTable(String clusterId, String ip, int protocol) throws TaggedIOException, IOException {
		int port = get_port(protocol);
		mxsrpcClient rpcclient;
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("Find node for: " + ip + ":"+ port + " on cluster: " + clusterId);
		}
		
		WorkNode result = findNode(clusterId, ip, protocol);
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("Result for node: " + ip + ":"+ port + " is: " + result);
		}
		if (result != null && result.get_rpcclient() == null) {
			_logger.fine("Rpc client is null, recreating connection");
			rpcclient = _cc.createConnectionToAny(new String[]{ip}, port, protocol, clusterId);
			result.set_rpcclient(rpcclient);
		}
		
		return result;
	}

	/**
	 * Linear scan that compares, by identity, the underlying OncRpcClient of each node's client
	 * with the one that raised the event; returns null if no node owns it.
	 */
	WorkNode findNodeWithClient(OncRpcClient client) {
		
		
		if (client==null) {
			return null;
		}
		
		Collection<WorkNode> nodes = _nodes.values();
		for (WorkNode node : nodes) {
			
			if (node==null) {
				continue;
			}
			
			mxsrpcClient rpcclient = node.get_rpcclient();	
			
			if (rpcclient!=null && client == rpcclient.getClient())	{
				
				return node;
			}
			
		}
		
		return null;
	}

	/**
	 * A node stored under the key but belonging to another cluster is closed and removed, and null
	 * is returned so the caller creates a new one. clusterId is compared with equals, so it must
	 * not be null.
	 */
	private WorkNode findNode(String clusterId, String ip, int protocol) {

		String key = getKey(ip, get_port(protocol));
		WorkNode node = _nodes.get(key);
		if (node != null) {
			if (!clusterId.equals(node.get_clusterId())) {
				WorkNode remove = node;
				node = null;
				_logger.log(Level.FINE, "Got needed node with IP = " + ip + " but clusterID different, wanted: "
								+ clusterId + " found: " + remove.get_clusterId());
				closeConnection(remove);
				_nodes.remove(key);
			}
		}
		return node;
	}
	
    private WorkNode createNewWorkNode(String clusterId, String ip, int protocol) {
        if (_logger.isLoggable(Level.FINEST)) {
            _logger.log(Level.FINEST, "Creating new WorkNode object with IP = {0}", ip);
        }
        return new WorkNode(clusterId, ip, NodeFactory.get_port(protocol), protocol, this);
    }	
	
	
	/**
	 * Only CLOSED_BY_REMOTE is acted on; all other events fall through untouched.
	 */
	private void handleConnectionEvent(OncRpcClient client, ConnectionEventHandler.ConnectionEvent event) {
		
		if (client==null) {
			return;
		}
		
		//handle event from client
		if (ConnectionEventHandler.ConnectionEvent.CLOSED_BY_REMOTE.equals(event)) {
			if (_logger.isLoggable(Level.FINE)) {
				if (client instanceof OncRpcTcpClient) {
					Socket socket = ((OncRpcTcpClient)client).getSocket();
					_logger.fine("Connection closed: " + client.getHost() + ", socket: " + socket);
				} else {
					_logger.fine("Connection closed: "+client.getHost()+", server port: " + client.getPort());	
				}
			}
			WorkNode node;
			
			node = findNodeWithClient(client);
			
			if (_logger.isLoggable(Level.FINE)) {
				_logger.log(Level.FINE, "Going to clear up broken connection on work node: {0}", node);
			}
			
			if (node!=null) {
				// connectionBroken disposes the node and may mark node.getAddresses() unavailable;
				// the client's host address is then set available again, so after a remote close
				// that address ends up available.
				String ip = client.getHost().getHostAddress();
				connectionBroken(node);
				_cc.getAvailabilityManager().setAvailability(ip, true);
			}
		}
	}

    @Override
    public AvailabilityManager getAvailabilityManager() {
        return _cc.getAvailabilityManager();
    }

    private static String getKey(String ip, int port) {
    	return ip + ":"+port;
    }
    
    // translates DNS names like machine.domain.com into IP address
    private List<String> resolveDnsNames(String ip[]) {
    	List<String> list = new ArrayList<String>(ip.length);
    	for(String ip_org : ip) {
    		Matcher m = _ipPattern.matcher(ip_org);
    		if (m.matches()) {
    			list.add(ip_org);
    		} else { // maybe it is a DNS name
    			try {
    				String ip_addr = InetAddress.getByName(ip_org).getHostAddress();
    				list.add(ip_addr);
    			} catch (UnknownHostException e) {
    			}
    		}
    	}
		return list;
	}

	/**
	 * Example: 6 and -6 pass through unchanged, while 17 or 0 become -6.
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
    
	// always put ip as first in addresses to make sure that we use it

    private static String[] prepareIpTable(List<String> ipTable, String firstIP) {
		String result[];
		if (firstIP.equals(ipTable.get(0))) {
			result = ipTable.toArray(new String[ipTable.size()]);
		} else {
			Set<String> all = new LinkedHashSet<String>();
			all.add(firstIP);
			all.addAll(ipTable);
			result = all.toArray(new String[all.size()]);
		}
		return result;
	}

    @Override
    public String[] connectedIPs() {
        Set<String> list = new HashSet<String>();
        Set<String> keySet = _nodes.keySet();
        for (String ip : keySet) {
            if (ip == null) {
                continue;
            }
            String split[] = ip.split(":");
            if (!split[0].isEmpty()) {
                list.add(split[0]);
            }
        }
        return list.toArray(new String[list.size()]);
    }
}
