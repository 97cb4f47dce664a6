/* Stand-in: part of the project's own ONC RPC library (replaces the maker's customised org.acplt.oncrpc library) */
package org.acplt.oncrpc;

/**
 * Receives the replies of an asynchronous call, on the connection's reader thread, one at a time and in arrival order.
 * A plain callback gets one reply; a batch callback ({@link #isBatchCallback()}) gets every reply with the call's xid
 * until {@link #closeBatch()} or {@link #cancel()}. After that, or after {@link #onFailure}, nothing more is delivered.
 */
public abstract class RpcCallback<T> {
    private volatile boolean _closed;
    private OncRpcClient _client;
    private int _xid;

    public abstract void onReply(T result);

    /** The call failed: rejected by the server, bad reply, or connection broken or closed. */
    public void onFailure(OncRpcException e) {
    }

    /** Stops delivery; may be called from any thread at any time. */
    public void cancel() {
        stop();
    }

    public boolean isBatchCallback() {
        return false;
    }

    /** Ends a batch: no further replies are delivered (may be called from inside onReply). */
    protected void closeBatch() {
        stop();
    }

    synchronized void register(OncRpcClient client, int xid) {
        _client = client;
        _xid = xid;
    }

    boolean isClosed() {
        return _closed;
    }

    void stop() {
        _closed = true;
        OncRpcClient client;
        int xid;
        synchronized (this) {
            client = _client;
            xid = _xid;
        }
        if (client != null) {
            client.unregister(xid, this);
        }
    }
}
