/*
 * Reads are served from a buffered block. read(byte[],int,int) copies out of _block and calls
 * readBlock only when the block is used up. readBlock swaps in the next server answer and sets
 * _eof when that answer is the last one. The _closed flag is shared by reads, close and cancel.
 * After either close or cancel, reads fail, and a second close or cancel does nothing.
 */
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
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.stubs.resMxsBytes;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

/**
 * Input stream of the synchronous protocols (rpc, srpc) over a read transaction opened with rpcOpenRead_2: the data
 * comes in blocks from sequential rpcRead_2 calls until the server answers 309 (end of the object). {@link #close()}
 * ends the transaction, {@link #cancel()} abandons it; both run on the permit and node of the transaction.
 */
class InternalObjectInputStreamImpl extends InternalObjectInputStream {

    private static final Logger _logger = Logger.getLogger(InternalObjectInputStreamImpl.class.getName());

    /**
     * 64 KiB is asked for in each rpcRead_2 call through _numBytes, and the server may answer with
     * fewer bytes.
     */
    private static final int BLOCK_SIZE = 64 * 1024;

    private final String _objectId;
    private final WorkNode _node;
    private final WorkPermit _permit;
    private final mxsInt64 _txId;
    private final CommandExecutor _ce;
    private final mxsrpcClient _rpcclient;
    private final mxsBytes _cookie;
    private final mxsUInt32 _numBytes = new mxsUInt32(BLOCK_SIZE);

    // The block being read and the position in it
    private byte[] _block = new byte[0];
    /**
     * Starts empty at position 0, so the first read finds the block used up and fetches one from
     * the server.
     */
    private int _blockPos;

    /**
     * Set by readBlock when the server reports the end of the object. The block from that same
     * answer is still served before read returns -1.
     */
    private boolean _eof;
    private boolean _closed;

    InternalObjectInputStreamImpl(String objectId, WorkNode node, WorkPermit permit, long transactionId, CommandExecutor ce) {
        _objectId = objectId;
        _node = node;
        _permit = permit;
        _txId = new mxsInt64(transactionId);
        _ce = ce;
        _rpcclient = node.get_rpcclient();
        _cookie = permit.authenticate();
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        if (read(b, 0, 1) == -1) {
            return -1;
        }
        // Masking with 0xff turns (byte) 0xFF into 255, so no data byte is mistaken for -1, the
        // end-of-stream value.
        return b[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (off < 0 || len < 0 || off + len > b.length) {
            throw new IndexOutOfBoundsException("off: " + off + ", len: " + len + ", length: " + b.length);
        }

        if (_closed) {
            throw new IOException("Stream closed, object: " + _objectId);
        }

        if (len == 0) {
            return 0;
        }

        // A loop, not a single test: an answer with no bytes and no error leaves the block used
        // up, so another block is fetched. Only an exhausted block with _eof set gives -1.
        while (_blockPos == _block.length) {
            if (_eof) {
                return -1;
            }
            readBlock();
        }

        // At most one block's remainder is copied per call. With len 100 and 36 bytes left in the
        // block, n is 36 and the caller must read again for the rest.
        int n = Math.min(len, _block.length - _blockPos);
        System.arraycopy(_block, _blockPos, b, off, n);
        _blockPos += n;
        return n;
    }

    @Override
    public int available() {
        // Counts only bytes already buffered and never asks the server, so it is 0 before the
        // first read and between blocks.
        return _block.length - _blockPos;
    }

    private void readBlock() throws IOException {
        resMxsBytes result;
        try {
            result = _rpcclient.rpcRead_2(_txId, _numBytes, _cookie);
        } catch (OncRpcException e) {
            throw new TaggedIOException("Read of tx " + _txId.value + " failed, transport layer error", MxsErrors.MXSERR_CONNECTIONBROKEN, e);
        }

        if (result == null || result.value == null || result.value.error == null || result.value.buffer == null) {
            throw new TaggedIOException("Invalid (null) response to a read, tx " + _txId.value, MxsErrors.MXSERR_BADTRANSMISSION);
        }

        int error = result.value.error.value.value;
        // The end-of-object answer is not an error, and its buffer becomes the final block. Any
        // other nonzero code throws with that code and leaves the current block and position as
        // they were.
        if (error == MxsErrors.MXSERR_EOF) {
            _eof = true;
        } else if (error != 0) {
            throw new TaggedIOException("Read of object " + _objectId + " failed", error);
        }

        _block = result.value.buffer.value;
        _blockPos = 0;

        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Read " + _block.length + " bytes of object " + _objectId + ", eof: " + _eof);
        }
    }

    @Override
    public synchronized void close() throws IOException {
        if (_closed) {
            return;
        }

        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "Close read of object: " + _objectId + ", tx: " + _txId.value);
        }

        // No digest is negotiated for these reads
        CloseWithDigestCmd cmd = CommandFactory.newCloseWithDigest(_objectId, _txId.value, new byte[0], _cookie.value, _node);
        // _closed is set only after the command returns. If the command throws, the stream stays
        // open and close can be called again.
        _ce.executePartial(cmd, _permit);

        _closed = true;
    }

    @Override
    public synchronized void cancel() throws IOException {
        if (_closed) {
            return;
        }

        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "Cancel read of object: " + _objectId + ", tx: " + _txId.value);
        }

        // Marked closed before the cancel command is sent. Even if that command throws, reads are
        // refused and a later close or cancel does nothing.
        _closed = true;

        CancelStreamCmd cmd = new CancelStreamCmd(_objectId, _txId.value, _cookie.value);
        _ce.executePartial(cmd, _permit);
    }

    @Override
    long get_transactionId() {
        return _txId.value;
    }

    @Override
    public String toString() {
        return super.toString() + " [objectId=" + _objectId + ", tx=" + _txId.value + ", eof=" + _eof
                + ", closed=" + _closed + ", node=" + _node + ", permit=" + _permit + "]";
    }
}
