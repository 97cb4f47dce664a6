/* Stand-in: part of the project's own ONC RPC library (replaces the maker's customised org.acplt.oncrpc library) */
package org.acplt.oncrpc;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/** ONC RPC client over plain TCP (protocol 6). */
public class OncRpcTcpClient extends OncRpcClient {
    OncRpcTcpClient(InetAddress host, int program, int port) throws IOException {
        super(host, program, port);
        open(new Socket(host, port));
    }
}
