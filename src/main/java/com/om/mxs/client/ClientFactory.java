package com.om.mxs.client;

import com.om.mxs.util.OID;

import java.io.IOException;

/**
 * Makes the clients of a cluster. The client connects lazily, on its first call.
 */
public class ClientFactory {

    private ClientFactory() {
    }

    /** A client for the vault, user and password of the connection info. */
    public static Client createClient(Client.ConnectionInfo info) {
        return new InternalRpcClient(info.clusterId, info.protocol,
                info.addresses.toArray(new String[info.addresses.size()]),
                info.datastore, info.user, info.password);
    }

    /**
     * A client without vault and user (the user authenticates through it later).
     *
     * @param clusterId the cluster id in UUID form; null or empty for the null id
     * @param protocolName "arpc", "rpc", "srpc" or "asrpc"
     * @param hosts addresses (IPs or host names) of the cluster's nodes
     */
    public static Client createClient(String clusterId, String protocolName, String[] hosts) throws IOException {
        OID oid = clusterId == null || clusterId.isEmpty() ? null : new OID(clusterId);
        return new InternalRpcClient(oid, protocolName, hosts);
    }
}
