package com.om.mxs.client;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CloseWithDigestCmd;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.CommandFactory;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.utils.DigestCalculator;
import com.om.mxs.client.utils.Params;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

/**
 * Output stream with positioned writes on a random access (read/write)
 * transaction, as used by rao.RandomAccessObjectAsyncImpl: the data goes with
 * one-way rpcARaoWrite_2 calls, each naming its offset, in pieces of at most
 * 128 KiB. Close commits with the digest of the written data and gives the id
 * of a newly created object.
 */
public class AsyncObjectOutputStreamNew extends ObjectOutputStream {

    private static final Logger _logger = Logger.getLogger(AsyncObjectOutputStreamNew.class.getName());

    /**
     * 131072 bytes is 128 KiB, the most one rpcARaoWrite_2 call carries. A write of 300000 bytes
     * at offset 0 goes out as 131072 at 0, 131072 at 131072 and 37856 at 262144.
     */
    private static final int MAX_BLOCK_SIZE = 131072;

    private final mxsrpcClient _rpcClient;
    private final WorkPermit _permit;
    private final mxsInt64 _txId;
    private final mxsBytes _cookie;
    private final CommandExecutor _ce;
    private final WorkNode _node;
    private final DigestCalculator _dc;

    /**
     * Not final: taken from the close command for a newly created object
     */
    private String _objectId;
    /**
     * Offset of the next write without an explicit offset
     */
    private long _pos = 0;
    private boolean _closed = false;

    /**
     * The cookie comes from the permit once and is used by every write and by the close.
     */
    public AsyncObjectOutputStreamNew(String objectId, mxsrpcClient rpcClient, WorkPermit permit, long transactionId,
            int mode, Params params, CommandExecutor executor, WorkNode node) {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Create output stream for: " + objectId + ", txid: " + transactionId + ", mode: " + mode);
        }
        _objectId = objectId;
        _rpcClient = rpcClient;
        _permit = permit;
        _txId = new mxsInt64(transactionId);
        _cookie = permit.authenticate();
        _ce = executor;
        _node = node;
        _dc = DigestCalculator.getCalculator(params.get("digest"));
    }

    /**
     * Writes at the given offset; later writes without an offset follow on
     */
    public synchronized void write(long offset, byte[] b, int off, int len) throws IOException {
        // The offset replaces the current position before the write, so the digest and every piece
        // use it. A later plain write continues at offset plus len.
        _pos = offset;
        write(b, off, len);
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) throws IOException {
        if (_closed) {
            throw new IOException("Stream closed");
        }
        // The digest gets the whole range once, with its starting offset, before any piece is
        // sent.
        _dc.update(_pos, b, off, len);
        int remain = len;
        while (remain > 0) {
            int currLen = remain >= MAX_BLOCK_SIZE ? MAX_BLOCK_SIZE : remain;
            try {
                // One-way call: no server answer is read here, so only transport failures show up,
                // as MXSERR_CONNECTIONBROKEN.
                _rpcClient.rpcARaoWrite_2(_txId, new mxsInt64(_pos), new mxsBytes(b, off, currLen), _cookie);
            } catch (OncRpcException e) {
                throw new TaggedIOException("Could not send data, tx: " + _txId.value + ", offset: " + _pos, MxsErrors.MXSERR_CONNECTIONBROKEN, e);
            }
            // The position moves only after a piece is sent, so the offset in the exception is
            // that of the failed piece.
            _pos += currLen;
            off += currLen;
            remain -= currLen;
        }
    }

    @Override
    public void write(int b) throws IOException {
        // Only the low 8 bits of b are written.
        write(new byte[]{(byte) b}, 0, 1);
    }

    /**
     * Closes the transaction with the digest of the written data
     */
    @Override
    public synchronized void close() throws IOException {
        if (_closed) {
            return;
        }
        CloseWithDigestCmd cmd = CommandFactory.newCloseWithDigest(_objectId, _txId.value, _dc.digest(), _cookie.value, _node);
        // Runs on the permit of the transaction.
        _ce.executePartial(cmd, _permit);
        // a newly created object gets its id on close
        if (_objectId == null || _objectId.isEmpty()) {
            _objectId = cmd.getValidOid();
        }
        // Marked closed only once the commit returned. If the close command throws, the stream
        // stays open and close can be called again.
        _closed = true;
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Output stream closed, object: " + _objectId + ", txid: " + _txId.value);
        }
    }

    /**
     * Stops the stream. The owner (RandomAccessObjectAsyncImpl.cancel) has
     * already cancelled the transaction with CancelStreamCmd, so nothing is
     * sent here.
     */
    @Override
    public synchronized void cancel() throws IOException {
        // Nothing goes to the server. Later writes throw "Stream closed" and close returns without
        // committing.
        _closed = true;
    }

    @Override
    public String getObjectId() {
        return _objectId;
    }
}
