/* Stand-in: part of the project's own ONC RPC library (replaces the maker's customised org.acplt.oncrpc library) */
package org.acplt.oncrpc;

/** Failure of an ONC RPC call: connection lost or closed, call rejected by the server, bad reply, timeout. */
public class OncRpcException extends Exception {
    public OncRpcException(String message) {
        super(message);
    }

    public OncRpcException(String message, Throwable cause) {
        super(message, cause);
    }
}
