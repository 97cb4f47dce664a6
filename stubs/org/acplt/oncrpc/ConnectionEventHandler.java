/* Stand-in: part of the project's own ONC RPC library (replaces the maker's customised org.acplt.oncrpc library) */
package org.acplt.oncrpc;

/** Told about events of a client's connection; called on the connection's reader thread. */
public interface ConnectionEventHandler {
    enum ConnectionEvent { CLOSED_BY_REMOTE }

    void handle(OncRpcClient client, ConnectionEvent event);
}
