/* Stand-in: part of the project's own ONC RPC library (replaces the maker's customised org.acplt.oncrpc library) */
package org.acplt.oncrpc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ONC RPC client over one TCP connection, shared by any number of threads: sync calls, async calls with callbacks
 * (single or batch replies) and one-way calls. One reader thread per connection hands each reply, by xid, to the
 * waiting caller or the callback; replies nobody waits for are dropped. Sync calls time out after 60 s (system property
 * org.acplt.oncrpc.timeout, in ms).
 */
public abstract class OncRpcClient {
    private static final Logger _logger = Logger.getLogger(OncRpcClient.class.getName());
    /**
     * The default wait for a sync call is 60 s, taken once from a system property for every
     * client; Remote Tea's public OncRpcClient defaults to 30 s and sets it per client through
     * setTimeout, which this stub does not have.
     */
    private static final long TIMEOUT_MS = Long.getLong("org.acplt.oncrpc.timeout", 60000L);

    private final InetAddress _host;
    private final int _port;
    private final int _program;
    private final Map<Integer, Pending> _pending = new ConcurrentHashMap<Integer, Pending>();
    private final AtomicInteger _xid = new AtomicInteger(new Random().nextInt());
    private volatile Charset _charset = Charset.forName("UTF-8");
    private volatile ConnectionEventHandler _handler;
    private volatile boolean _closed;
    private Socket _socket;
    private OutputStream _out;

    OncRpcClient(InetAddress host, int program, int port) {
        _host = host;
        _program = program;
        _port = port;
    }

    /** Takes over the connected socket and starts the reader thread. */
    void open(Socket socket) throws IOException {
        _socket = socket;
        socket.setTcpNoDelay(true);
        _out = new BufferedOutputStream(socket.getOutputStream(), 65536);
        final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream(), 65536));
        Thread reader = new Thread(new Runnable() {
            public void run() {
                readReplies(in);
            }
        }, "ONC RPC reader " + _host.getHostAddress() + ":" + _port);
        reader.setDaemon(true);
        reader.start();
    }

    /** Sync call: waits for the reply and decodes it into result. */
    public void call(int procedureNumber, int versionNumber, XdrAble params, XdrAble result) throws OncRpcException, IOException {
        Pending p = new Pending(result, null);
        int xid = send(procedureNumber, versionNumber, params, p);
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        synchronized (p) {
            while (!p._done) {
                long wait = deadline - System.currentTimeMillis();
                try {
                    if (wait > 0) {
                        p.wait(wait);
                    } else if (_pending.remove(xid, p)) {
                        throw new OncRpcException("RPC call timed out after " + TIMEOUT_MS + " ms (procedure " + procedureNumber + ")");
                    } else {
                        p.wait(); // the reader is completing it
                    }
                } catch (InterruptedException e) {
                    _pending.remove(xid, p);
                    Thread.currentThread().interrupt();
                    throw new OncRpcException("RPC call interrupted", e);
                }
            }
        }
        if (p._error != null) {
            throw new OncRpcException(p._error.getMessage(), p._error);
        }
    }

    /** Async call: returns once sent; the replies go to the callback (see {@link RpcCallback}). */
    public <T extends XdrAble> void call(int procedureNumber, int versionNumber, XdrAble params, T result, RpcCallback<T> callback) throws OncRpcException, IOException {
        send(procedureNumber, versionNumber, params, new Pending(result, callback));
    }

    /** One-way call: sent, no reply expected. */
    public void call(int procedureNumber, int versionNumber, XdrAble params) throws OncRpcException, IOException {
        send(procedureNumber, versionNumber, params, null);
    }

    public InetAddress getHost() {
        return _host;
    }

    public int getPort() {
        return _port;
    }

    public Socket getSocket() {
        return _socket;
    }

    public void setCharacterEncoding(String characterEncoding) {
        _charset = Charset.forName(characterEncoding);
    }

    public void setConnectionEventHandler(ConnectionEventHandler handler) {
        _handler = handler;
    }

    /** Closes the connection; pending calls then fail (on the reader thread). No connection event is raised. */
    public void close() {
        // This stub's close never throws, while the public OncRpcClient.close is declared to throw
        // OncRpcException.
        shutdown();
    }

    void unregister(int xid, RpcCallback<?> callback) {
        Pending p = _pending.get(xid);
        if (p != null && p._callback == callback) {
            _pending.remove(xid, p);
        }
    }

    private int send(int procedureNumber, int versionNumber, XdrAble params, Pending p) throws OncRpcException, IOException {
        int xid = _xid.incrementAndGet();
        if (p != null) {
            while (_pending.putIfAbsent(xid, p) != null) {
                xid = _xid.incrementAndGet();
            }
            if (p._callback != null) {
                p._callback.register(this, xid);
            }
        }
        try {
            if (_closed) {
                throw new OncRpcException("RPC connection to " + _host.getHostAddress() + ":" + _port + " is closed");
            }
            XdrEncodingStream xdr = new XdrEncodingStream(_charset);
            OncRpcMessages.encodeCall(xdr, xid, _program, versionNumber, procedureNumber);
            params.xdrEncode(xdr);
            OncRpcMessages.writeRecord(_out, xdr);
        } catch (OncRpcException | IOException | RuntimeException e) {
            if (p != null && !_pending.remove(xid, p)) {
                return xid; // the reader has already failed the call
            }
            throw e;
        }
        return xid;
    }

    /** Marks the connection closed and closes the socket; true for the first caller. */
    private synchronized boolean shutdown() {
        boolean first = !_closed;
        _closed = true;
        try {
            _socket.close();
        } catch (IOException e) {
            // closed anyway
        }
        return first;
    }

    private void readReplies(DataInputStream in) {
        IOException cause = null;
        try {
            byte[] record;
            while ((record = OncRpcMessages.readRecord(in)) != null) {
                dispatch(record);
            }
        } catch (IOException e) {
            cause = e;
        }
        boolean byRemote = shutdown();
        OncRpcException failure = new OncRpcException("RPC connection to " + _host.getHostAddress() + ":" + _port
                + (byRemote ? " closed by the server" : " closed"), cause);
        for (Map.Entry<Integer, Pending> e : _pending.entrySet()) {
            if (_pending.remove(e.getKey(), e.getValue())) {
                complete(e.getValue(), failure);
            }
        }
        ConnectionEventHandler handler = _handler;
        if (byRemote && handler != null) {
            try {
                handler.handle(this, ConnectionEventHandler.ConnectionEvent.CLOSED_BY_REMOTE);
            } catch (RuntimeException e) {
                _logger.log(Level.WARNING, "Connection event handler failed", e);
            }
        }
    }

    private void dispatch(byte[] record) {
        XdrDecodingStream xdr = new XdrDecodingStream(record, 0, record.length, _charset);
        int xid;
        try {
            xid = xdr.xdrDecodeInt();
            if (xdr.xdrDecodeInt() != OncRpcMessages.REPLY) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        Pending p = _pending.get(xid);
        if (p == null) {
            return;
        }
        RpcCallback<?> callback = p._callback;
        if (callback != null && callback.isClosed()) {
            _pending.remove(xid, p);
            return;
        }
        boolean batch = callback != null && callback.isBatchCallback();
        if (!batch && !_pending.remove(xid, p)) {
            return;
        }
        OncRpcException error = null;
        try {
            OncRpcMessages.decodeReply(xdr);
            p._result.xdrDecode(xdr);
        } catch (OncRpcException e) {
            error = e;
        } catch (IOException | RuntimeException e) {
            error = new OncRpcException("Cannot decode the RPC reply: " + e, e);
        }
        if (error != null && batch) {
            _pending.remove(xid, p);
        }
        complete(p, error);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void complete(Pending p, OncRpcException error) {
        RpcCallback callback = p._callback;
        if (callback == null) {
            synchronized (p) {
                p._error = error;
                p._done = true;
                p.notifyAll();
            }
            return;
        }
        if (callback.isClosed()) {
            return;
        }
        try {
            if (error != null) {
                callback.stop();
                callback.onFailure(error);
            } else {
                callback.onReply(p._result);
            }
        } catch (RuntimeException e) {
            _logger.log(Level.WARNING, "RPC callback failed", e);
        }
    }

    /** A call waiting for its reply: a sync caller (no callback) or a callback. */
    private static final class Pending {
        final XdrAble _result;
        final RpcCallback<?> _callback;
        boolean _done;
        OncRpcException _error;

        Pending(XdrAble result, RpcCallback<?> callback) {
            _result = result;
            _callback = callback;
        }
    }
}
