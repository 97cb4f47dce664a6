/* Stand-in: part of the project's own ONC RPC library (replaces the maker's customised org.acplt.oncrpc library) */
package org.acplt.oncrpc;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * ONC RPC (RFC 5531) over TCP, shared by the clients and the stand-in server: record marking (section 11) and the
 * call and reply headers, AUTH_NONE only. A message starts with xid and message type, which the readers decode first.
 */
public final class OncRpcMessages {
    public static final int CALL = 0;
    public static final int REPLY = 1;
    public static final int RPC_VERSION = 2;

    /* accept_stat */
    public static final int SUCCESS = 0;
    public static final int PROG_UNAVAIL = 1;
    public static final int PROG_MISMATCH = 2;
    public static final int PROC_UNAVAIL = 3;
    public static final int GARBAGE_ARGS = 4;
    public static final int SYSTEM_ERR = 5;

    private static final int MSG_ACCEPTED = 0;
    private static final int MSG_DENIED = 1;
    private static final int RPC_MISMATCH = 0;
    private static final int LAST_FRAGMENT = 0x80000000;

    /** Largest record accepted (all fragments together). */
    public static final int MAX_RECORD = 16 << 20;

    private OncRpcMessages() {
    }

    /** Reads one record, joining its fragments; null when the stream ends before a record starts. */
    public static byte[] readRecord(DataInputStream in) throws IOException {
        byte[] rec = new byte[0];
        boolean first = true;
        int mark;
        do {
            int b = in.read();
            if (b < 0) {
                if (first) {
                    return null;
                }
                throw new EOFException("connection closed inside an ONC RPC record");
            }
            first = false;
            mark = (b << 24) | (in.readUnsignedByte() << 16) | in.readUnsignedShort();
            int n = mark & ~LAST_FRAGMENT;
            if (n > MAX_RECORD - rec.length) {
                throw new IOException("ONC RPC record larger than " + MAX_RECORD + " bytes");
            }
            int off = rec.length;
            rec = Arrays.copyOf(rec, off + n);
            in.readFully(rec, off, n);
        } while ((mark & LAST_FRAGMENT) == 0);
        return rec;
    }

    /** Writes the encoded message as one record (one fragment); concurrent writers on one stream do not mix. */
    public static void writeRecord(OutputStream out, XdrEncodingStream xdr) throws IOException {
        int n = xdr.length();
        byte[] mark = { (byte) ((n >>> 24) | 0x80), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n };
        synchronized (out) {
            out.write(mark);
            out.write(xdr.buffer(), 0, n);
            out.flush();
        }
    }

    public static void encodeCall(XdrEncodingStream xdr, int xid, int program, int version, int procedure) throws OncRpcException, IOException {
        xdr.xdrEncodeInt(xid);
        xdr.xdrEncodeInt(CALL);
        xdr.xdrEncodeInt(RPC_VERSION);
        xdr.xdrEncodeInt(program);
        xdr.xdrEncodeInt(version);
        xdr.xdrEncodeInt(procedure);
        encodeAuthNone(xdr); // credentials
        encodeAuthNone(xdr); // verifier
    }

    /** Decodes the rest of a call header after xid and message type; returns {rpcvers, program, version, procedure}. */
    public static int[] decodeCall(XdrDecodingStream xdr) throws OncRpcException, IOException {
        int[] header = { xdr.xdrDecodeInt(), xdr.xdrDecodeInt(), xdr.xdrDecodeInt(), xdr.xdrDecodeInt() };
        skipAuth(xdr); // credentials
        skipAuth(xdr); // verifier
        return header;
    }

    /** An accepted reply header with the given accept_stat; the results (or the version range of PROG_MISMATCH) follow. */
    public static void encodeReply(XdrEncodingStream xdr, int xid, int acceptStat) throws OncRpcException, IOException {
        xdr.xdrEncodeInt(xid);
        xdr.xdrEncodeInt(REPLY);
        xdr.xdrEncodeInt(MSG_ACCEPTED);
        encodeAuthNone(xdr);
        xdr.xdrEncodeInt(acceptStat);
    }

    /** Decodes the rest of a reply header after xid and message type; returns normally only for an accepted SUCCESS. */
    public static void decodeReply(XdrDecodingStream xdr) throws OncRpcException, IOException {
        if (xdr.xdrDecodeInt() != MSG_ACCEPTED) {
            int reject = xdr.xdrDecodeInt();
            throw new OncRpcException(reject == RPC_MISMATCH ? "RPC call denied: RPC version mismatch"
                    : "RPC call denied: authentication error " + xdr.xdrDecodeInt());
        }
        skipAuth(xdr);
        int status = xdr.xdrDecodeInt();
        switch (status) {
        case SUCCESS:
            return;
        case PROG_UNAVAIL:
            throw new OncRpcException("RPC program unavailable");
        case PROG_MISMATCH:
            throw new OncRpcException("RPC program version mismatch, server supports " + xdr.xdrDecodeInt() + " to " + xdr.xdrDecodeInt());
        case PROC_UNAVAIL:
            throw new OncRpcException("RPC procedure unavailable");
        case GARBAGE_ARGS:
            throw new OncRpcException("RPC server cannot decode the arguments");
        default:
            throw new OncRpcException("RPC server error (accept status " + status + ")");
        }
    }

    private static void encodeAuthNone(XdrEncodingStream xdr) throws OncRpcException, IOException {
        xdr.xdrEncodeInt(0); // AUTH_NONE
        xdr.xdrEncodeInt(0); // empty body
    }

    private static void skipAuth(XdrDecodingStream xdr) throws OncRpcException, IOException {
        xdr.xdrDecodeInt();
        xdr.xdrDecodeDynamicOpaque();
    }
}
