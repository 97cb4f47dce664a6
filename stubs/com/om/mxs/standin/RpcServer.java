/* Stand-in: part of the stand-in MatrixStore server (its ONC RPC transport, built on the project's own org.acplt.oncrpc) */
package com.om.mxs.standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.OncRpcMessages;
import org.acplt.oncrpc.XdrDecodingStream;

/**
 * Stand-in: ONC RPC (RFC 5531) server transport of the stand-in MatrixStore server, over TCP with record marking,
 * plain or TLS. One thread per connection; the calls of a connection are dispatched one at a time, in arrival order.
 */
public class RpcServer {
    private static final Logger _logger = Logger.getLogger(RpcServer.class.getName());
    static final Charset UTF8 = Charset.forName("UTF-8");

    /** Handles one call. Replies through {@link RpcCall#reply}; a one-way call is simply not answered. */
    public interface Dispatcher {
        void dispatch(RpcCall call) throws Exception;
    }

    private final InetAddress _bindAddress;
    private final int _port;
    private final SSLContext _tls;
    private final int _program;
    private final Dispatcher _dispatcher;
    private final Set<Socket> _connections = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
    private volatile ServerSocket _serverSocket;

    /** @param tls null for plain TCP */
    public RpcServer(InetAddress bindAddress, int port, SSLContext tls, int program, Dispatcher dispatcher) {
        _bindAddress = bindAddress;
        _port = port;
        _tls = tls;
        _program = program;
        _dispatcher = dispatcher;
    }

    /** The server side TLS context for the key and chain in a PKCS12 store (store and key password alike). */
    public static SSLContext tlsContext(File p12, char[] password) throws IOException {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(p12);
            try {
                store.load(in, password);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot load the TLS key store " + p12 + ": " + e, e);
        }
    }

    /** Binds and starts accepting; returns once listening. */
    public void start() throws IOException {
        final ServerSocket serverSocket = _tls == null ? new ServerSocket() : _tls.getServerSocketFactory().createServerSocket();
        serverSocket.setReuseAddress(true);
        try {
            serverSocket.bind(new InetSocketAddress(_bindAddress, _port));
        } catch (IOException e) {
            close(serverSocket);
            throw e;
        }
        _serverSocket = serverSocket;
        new Thread(new Runnable() {
            public void run() {
                accept(serverSocket);
            }
        }, "RPC server " + _port).start();
    }

    /** Closes the listening socket and all open connections. */
    public void stop() {
        ServerSocket serverSocket = _serverSocket;
        if (serverSocket != null) {
            close(serverSocket);
        }
        for (Socket socket : _connections) {
            close(socket);
        }
    }

    private void accept(ServerSocket serverSocket) {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                _connections.add(socket);
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                }, "RPC connection " + socket.getRemoteSocketAddress() + " -> " + _port);
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    _logger.log(Level.WARNING, "Accept failed on port " + _port, e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream(), 65536));
            Connection connection = new Connection(socket, new BufferedOutputStream(socket.getOutputStream(), 65536));
            byte[] record;
            while ((record = OncRpcMessages.readRecord(in)) != null) {
                handle(connection, record);
            }
        } catch (IOException e) {
            _logger.log(Level.FINE, "Connection " + socket.getRemoteSocketAddress() + " ended", e);
        } finally {
            close(socket);
            _connections.remove(socket);
        }
    }

    private void handle(Connection connection, byte[] record) throws IOException {
        XdrDecodingStream xdr = new XdrDecodingStream(record, 0, record.length, UTF8);
        int xid;
        int[] header;
        try {
            xid = xdr.xdrDecodeInt();
            if (xdr.xdrDecodeInt() != OncRpcMessages.CALL) {
                return;
            }
            header = OncRpcMessages.decodeCall(xdr);
        } catch (OncRpcException e) {
            throw new IOException("Bad RPC call header", e);
        }
        // Any RPC version other than 2 ends the connection here with an IOException, whereas RFC
        // 5531 has a server answer such a call with a MSG_DENIED reply of RPC_MISMATCH.
        if (header[0] != OncRpcMessages.RPC_VERSION) {
            throw new IOException("Not an ONC RPC version 2 call");
        }
        RpcCall call = new RpcCall(connection, xid, header[2], header[3], xdr);
        if (header[1] != _program) {
            call.replyStatus(OncRpcMessages.PROG_UNAVAIL);
        } else {
            try {
                _dispatcher.dispatch(call);
            } catch (Exception e) {
                if (connection._socket.isClosed()) {
                    return; // stopped meanwhile
                }
                _logger.log(Level.WARNING, "Procedure " + header[3] + " version " + header[2] + " failed", e);
                if (!call.hasReplied()) {
                    call.replyStatus(OncRpcMessages.SYSTEM_ERR);
                }
            }
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // closed anyway
        }
    }

    /** One accepted connection: its socket and its (record-atomic) output. */
    static final class Connection {
        final Socket _socket;
        final OutputStream _out;

        Connection(Socket socket, OutputStream out) {
            _socket = socket;
            _out = out;
        }
    }
}
