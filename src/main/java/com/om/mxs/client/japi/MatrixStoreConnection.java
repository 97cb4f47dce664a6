package com.om.mxs.client.japi;

import com.om.mxs.client.Client;
import com.om.mxs.client.ClientFactory;

import java.io.IOException;

/**
 * A connection class for establishing connection to specific MatrixStore cluster
 *
 */
public class MatrixStoreConnection {

    /**
     * Becomes null after close.
     */
    private Client _client; // Protocol dependent client

    private MatrixStoreConnection(Client client) throws IOException {
        _client = client;
        // The return value is ignored. Only an IOException thrown here aborts construction.
        _client.isConnected();
    }

    /**
     * Returns a convenient builder to create proper MatrixStoreConnection
     *
     * @return Builder instance
     */
    public static MatrixStoreConnectionBuilder builder() {
        return new MatrixStoreConnectionBuilder();
    }

    /**
     * Closes the current connection and all related internal objects.
     * Any MatrixStore derived from current MatrixStoreConnection will not work anymore
     */
    public void close() {
        // Calling close a second time does nothing.
        if (_client != null) {
            _client.dispose();
            _client = null;
        }
    }

    /**
     * Returns null after close. ClientProxyWithVault.newInstance then throws
     * IllegalArgumentException.
     */
    Client getClient() { return _client; }

    /**
     * Builder class for creating new connections
     *
     */
    static public class MatrixStoreConnectionBuilder {
        private String _clusterId;
        private String _protocolName;
        private String[] _hosts;
        /**
         * Set at the start of build, before the client is created, so even a failed build freezes
         * the setters. build itself may still be called again and creates a new client each time.
         */
        private boolean _frozen;

        private MatrixStoreConnectionBuilder() {}

        public MatrixStoreConnectionBuilder withClusterId(String clusterId) {
            verifyNotFrozen();
            _clusterId = clusterId;
            return this;
        }

        public MatrixStoreConnectionBuilder withProtocolName(String protocolName) {
            verifyNotFrozen();
            _protocolName = protocolName;
            return this;
        }

        public MatrixStoreConnectionBuilder withHosts(String hosts[]) {
            verifyNotFrozen();
            // The array reference is stored, not copied, so changes the caller makes before build
            // are used.
            _hosts = hosts;
            return this;
        }

        public MatrixStoreConnection build() throws IOException {
            _frozen = true;
            // Defaults the protocol to "arpc". Cluster id and hosts are passed as given, possibly
            // null.
            if (_protocolName == null) _protocolName = "arpc";
            Client client = ClientFactory.createClient(_clusterId, _protocolName, _hosts);
            return new MatrixStoreConnection(client);
        }

        private void verifyNotFrozen() {
            if (_frozen)
            throw new IllegalStateException("Parameters are frozen after invoking build()");
        }
    }

}
