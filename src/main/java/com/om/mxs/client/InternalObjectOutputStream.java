package com.om.mxs.client;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CancelStreamCmd;
import com.om.mxs.client.internal.command.CloseWithDigestCmd;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.CommandFactory;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.stubs.resMxsWrite;
import com.om.mxs.client.utils.DigestCalculator;
import com.om.mxs.client.utils.Params;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

/**
 * Output stream of an object within a write transaction opened on a worker node. The data goes out in pieces of at
 * most 128 KiB; this class sends each piece with a synchronous write call (rpc, srpc), subclasses override
 * {@link #send(byte[], int, int)} (AsyncObjectOutputStream: one-way calls). {@link #close()} commits the transaction
 * with the digest of the data written and learns the id of the object, {@link #cancel()} discards it. Both run on
 * the permit and node of the transaction.
 */
public class InternalObjectOutputStream extends ObjectOutputStream {

    private static final Logger _logger = Logger.getLogger(InternalObjectOutputStream.class.getName());

    /**
     * 128 KiB per write call. A write of 300000 bytes makes three sends: 131072, 131072 and 37856
     * bytes.
     */
    private static final int MAX_PACKET_BYTES = 128 * 1024;

    private String _objectId;
    private final mxsrpcClient _rpcclient;
    private final WorkPermit _permit;
    private final mxsInt64 _txId;
    private final int _mode;
    private final Params _params;
    private final CommandExecutor _ce;
    private final WorkNode _node;
    private final mxsBytes _cookie;

    // Digest of the data written, negotiated on the open
    private final DigestCalculator _dc;

    /**
     * _position starts at the offset given to the constructor and is the offset fed to the digest.
     * _written counts only this stream's bytes: from offset 1000, writing 500 bytes gives position
     * 1500 and written 500.
     */
    private long _position;
    private long _written;
    private boolean _closed;

    public InternalObjectOutputStream(String objectId,
                                      long offset,
                                      mxsrpcClient rpcClient,
                                      WorkPermit permit,
                                      long transactionId,
                                      int mode,
                                      Params params,
                                      CommandExecutor executor,
                                      WorkNode node) {
        _objectId = objectId;
        _position = offset;
        _rpcclient = rpcClient;
        _permit = permit;
        _txId = new mxsInt64(transactionId);
        _mode = mode;
        _params = params;
        _ce = executor;
        _node = node;
        _cookie = permit.authenticate();
        _dc = DigestCalculator.getCalculator(params.get("digest"));
    }

    /** Sends b[off, off+len) as the next piece of the content. */
    protected void send(byte[] b, int off, int len) throws IOException {
        // Synchronous: the answer must hold an error code, and a non-zero code throws with that
        // code.
        resMxsWrite result;
        try {
            result = _rpcclient.rpcWrite_2(_txId, new mxsBytes(b, off, len), _cookie);
        } catch (OncRpcException e) {
            throw new TaggedIOException("Write to tx " + _txId.value + " failed, transport layer error", MxsErrors.MXSERR_CONNECTIONBROKEN, e);
        }

        if (result == null || result.value == null || result.value.error == null) {
            throw new TaggedIOException("Invalid (null) response to a write, tx " + _txId.value, MxsErrors.MXSERR_BADTRANSMISSION);
        }

        int error = result.value.error.value.value;
        if (error != 0) {
            throw new TaggedIOException("Write to tx " + _txId.value + " failed", error);
        }
    }

    /** Positional writes are not part of a sequential stream. */
    protected void send(long offset, byte[] b, int off, int len) throws IOException {
        // Always throws here. A subclass that supports positioned writes must override this.
        throw new TaggedIOException("Positional write not supported by the stream", MxsErrors.MXSERR_OPERATIONNOTSUPPORTED);
    }

    protected mxsBytes getCookie() {
        return _cookie;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Bounds are checked before the closed state. With len 0 nothing is sent and the digest is
        // not fed.
        if (off < 0 || len < 0 || off + len > b.length) {
            throw new IndexOutOfBoundsException("off: " + off + ", len: " + len + ", length: " + b.length);
        }

        if (_closed) {
            throw new IOException("Stream closed, object: " + _objectId);
        }

        while (len > 0) {
            int n = len < MAX_PACKET_BYTES ? len : MAX_PACKET_BYTES;

            // A copy of its own for each piece: the asynchronous sender keeps the last pieces for resending
            byte[] piece = new byte[n];
            System.arraycopy(b, off, piece, 0, n);

            // The digest is fed per piece with that piece's own start offset.
            _dc.update(_position, piece, 0, n);
            send(piece, 0, n);

            // Counters move only after the send returned, so after an exception _position is the
            // offset of the failed piece.
            _position += n;
            _written += n;
            off += n;
            len -= n;
        }
    }

    @Override
    public synchronized void close() throws IOException {
        if (_closed) {
            return;
        }

        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "Close write of object: " + _objectId + ", tx: " + _txId.value + ", bytes: " + _written);
        }

        CloseWithDigestCmd cmd = CommandFactory.newCloseWithDigest(_objectId, _txId.value, _dc.digest(), _cookie.value, _node);
        _ce.executePartial(cmd, _permit);

        // Always replaced. getValidOid keeps the id the stream was made with when the server gives
        // none.
        _objectId = cmd.getValidOid();

        // Set only after the commit succeeded; a failed close leaves the stream open for another
        // attempt.
        _closed = true;

        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "Write of object closed: " + _objectId);
        }
    }

    @Override
    public synchronized void cancel() throws IOException {
        if (_closed) {
            return;
        }

        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "Cancel write of object: " + _objectId + ", tx: " + _txId.value);
        }

        // Closed before the cancel is sent, so the stream stays unusable even if the cancel
        // command throws.
        _closed = true;

        CancelStreamCmd cmd = new CancelStreamCmd(_objectId, _txId.value, _cookie.value);
        _ce.executePartial(cmd, _permit);
    }

    @Override
    public String getObjectId() {
        return _objectId;
    }

    @Override
    public String toString() {
        return super.toString() + " [objectId=" + _objectId + ", tx=" + _txId.value + ", mode=" + _mode
                + ", params=" + _params + ", position=" + _position + ", written=" + _written
                + ", closed=" + _closed + ", node=" + _node + "]";
    }
}
