/* Stand-in: part of the stand-in MatrixStore server (its ONC RPC transport, built on the project's own org.acplt.oncrpc) */
package com.om.mxs.standin;

import java.io.IOException;
import java.net.InetAddress;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.OncRpcMessages;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/** Stand-in: one received ONC RPC call of the stand-in server (see RpcServer). */
public class RpcCall {
    private final RpcServer.Connection _connection;
    private final int _xid;
    private final int _version;
    private final int _procedure;
    private final XdrDecodingStream _args;
    private volatile boolean _replied;

    RpcCall(RpcServer.Connection connection, int xid, int version, int procedure, XdrDecodingStream args) {
        _connection = connection;
        _xid = xid;
        _version = version;
        _procedure = procedure;
        _args = args;
    }

    public int getProcedure() {
        return _procedure;
    }

    public int getVersion() {
        return _version;
    }

    /** The call's arguments, positioned after the call header (UTF-8 strings). */
    public XdrDecodingStream getArgs() {
        return _args;
    }

    /** The local address of the connection: the address the client reached. */
    public InetAddress getLocalAddress() {
        return _connection._socket.getLocalAddress();
    }

    /** Sends a successful reply with this result; may be called several times for a batch call (same xid, one record each). */
    public void reply(XdrAble result) throws IOException {
        send(OncRpcMessages.SUCCESS, result);
    }

    /** Sends an accepted reply with status PROC_UNAVAIL. */
    public void procUnavail() throws IOException {
        send(OncRpcMessages.PROC_UNAVAIL, null);
    }

    /** Sends an accepted reply with status PROG_MISMATCH and the supported version range. */
    public void progMismatch(int low, int high) throws IOException {
        send(OncRpcMessages.PROG_MISMATCH, null, low, high);
    }

    void replyStatus(int acceptStat) throws IOException {
        send(acceptStat, null);
    }

    boolean hasReplied() {
        return _replied;
    }

    private void send(int acceptStat, XdrAble result, int... ints) throws IOException {
        XdrEncodingStream xdr = new XdrEncodingStream(RpcServer.UTF8);
        try {
            OncRpcMessages.encodeReply(xdr, _xid, acceptStat);
            for (int i : ints) {
                xdr.xdrEncodeInt(i);
            }
            if (result != null) {
                result.xdrEncode(xdr);
            }
        } catch (OncRpcException e) {
            throw new IOException("Cannot encode the reply: " + e, e);
        }
        _replied = true;
        OncRpcMessages.writeRecord(_connection._out, xdr);
    }
}
