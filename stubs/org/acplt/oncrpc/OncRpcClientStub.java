/* Stand-in: part of the project's own ONC RPC library (replaces the maker's customised org.acplt.oncrpc library) */
package org.acplt.oncrpc;

import java.io.IOException;
import java.net.InetAddress;

/** Base of the generated client stubs: owns the connection, made for an explicit port (no portmapper). */
public abstract class OncRpcClientStub {
    protected OncRpcClient client;

    /** @param protocol 6 for plain TCP, -6 for TLS */
    public OncRpcClientStub(InetAddress host, int program, int version, int port, int protocol) throws OncRpcException, IOException {
        if (protocol == 6) {
            client = new OncRpcTcpClient(host, program, port);
        } else if (protocol == -6) {
            client = new OncRpcSecureTcpClient(host, program, port);
        } else {
            throw new OncRpcException("Unknown protocol " + protocol);
        }
    }

    public OncRpcClientStub(OncRpcClient client) throws OncRpcException, IOException {
        this.client = client;
    }

    public OncRpcClient getClient() {
        return client;
    }

    public void close() throws OncRpcException {
        client.close();
    }
}
