package com.om.mxs.client.internal;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * Contract for obtaining work nodes and security guards. NodeFactory caches nodes per address and
 * port; NodeFactoryNoCache builds a new node on every call and keeps none.
 */
public interface NodeFactoryInterface {

	/**
	 * First it tries to find WorkNode. If failed to find it, it creates new WorkNode
	 * 
	 * @param clusterId cluster id which operations will be performed on
	 * @param protocol protocol to use
	 * @param ip IP address or host name of the node
	 * @return found or created WorkNode
	 */
	public abstract WorkNode getWorkNode(String clusterId, int protocol, String ip) throws IOException, OncRpcException;

	/**
	 * Remembers connection to worknode as broken. It will not be used after that
	 * @param node broken worknode
	 */
    public abstract void connectionBroken(WorkNode node);

    /**
     * This is a security guard we use mostly to provide access keys.
     * @param clusterId cluster ID for which we create security guard
     * @param protocol protocol to use
     * @param ipTable IP table of workernodes
     * @return created security guard proxy
     * @throws TaggedIOException
     */
    public abstract SecurityGuardProxy getSecurityGuard(String clusterId, int protocol, String[] ipTable) throws TaggedIOException;
    
    /**
     * returns IP list of connected nodes
     * @return array of IP table of connected nodes
     */
    public String[] connectedIPs();

	/**
	 * disposes all worknodes held in node factory
	 */
    public abstract void dispose();
}
