/*
 * Provides random-access reads, writes, truncation, cancel and close against one server
 * transaction, identified by the transaction id and cookie fixed at construction. No position is
 * kept between calls: every read and write names its own offset and is split into RPC blocks of at
 * most 128 KiB. Every range written through either write method is fed to a write digest
 * calculator before it is sent. close passes that digest in its close command and then replaces
 * the object id with the one the command reports. cancel and close go through the command executor
 * under the work permit, while reads, writes and truncation call the RPC client directly.
 */
package com.om.mxs.client.rao;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CancelStreamCmd;
import com.om.mxs.client.internal.command.CloseWithDigestCmd;
import com.om.mxs.client.internal.command.Command;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.CommandFactory;
import com.om.mxs.client.mem.BufferManager;
import com.om.mxs.client.mem.BufferManagerFactory;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.stubs.resMxsPacket;
import com.om.mxs.client.utils.DigestCalculator;
import com.om.mxs.client.utils.Params;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.ByteArrayPoolManager;
import org.acplt.oncrpc.OncRpcException;

class RandomAccessObjectWithOffsetsBasic implements RandomAccessObjectWithOffsets {
    private final static Logger _logger = Logger.getLogger(RandomAccessObjectWithOffsetsBasic.class.getName());

    /**
     * Reads ask for 64 KiB while at most 64 KiB remain and for 128 KiB otherwise; writes never
     * send more than 128 KiB in one RPC.
     */
    private static final int BLOCK_SIZE_64K = 64 * 1024;
    private static final int BLOCK_SIZE_128K = 128 * 1024;

    /**
     * Lends temporary arrays to the ByteBuffer write path, which gives each one back in a finally
     * block.
     */
    private final BufferManager _bm = BufferManagerFactory.getUniversalStatic();

    private final mxsInt64 _txid;
    private final mxsrpcClient _mxsrpcClient;
    private final mxsBytes _cookie;

    private final WorkPermit _permit;
    private final CommandExecutor _ce;
    private final Params _params;

    private final DigestCalculator _rdc;
    /**
     * Receives every written range with its offset before it is sent; close consumes its digest.
     */
    private final DigestCalculator _wdc;

    private final WorkNode _node;

    // non-final because may need to update this, see call to getValidOid below
    private String _objectId;

    RandomAccessObjectWithOffsetsBasic(mxsrpcClient rpcclient,
                                       String objectId,
                                       long txid,
                                       Params params,
                                       WorkPermit permit,
                                       byte[] cookie,
                                       CommandExecutor ce,
                                       WorkNode node) {
        _objectId = objectId;

        _params = params;
        _ce = ce;

        _node = node;

        // The txid goes into the message so the failing transaction can be identified; fields
        // assigned above are already set when this throws.
        if (rpcclient == null) {
            throw new NullPointerException("rpcClient is null, txid " + txid);
        }

        _txid = new mxsInt64(txid);
        _mxsrpcClient = rpcclient;
        _cookie = new mxsBytes(cookie);
        _permit = permit;

        // Create digest calculator for this random access object
        String digestName = _params.get("digest");
        // Both calculators are built from the same "digest" parameter.
        _rdc = DigestCalculator.getCalculator(digestName);
        _wdc = DigestCalculator.getCalculator(digestName);
    }

    @Override
    public void cancel() throws IOException {
        _logger.fine("Cancelling transaction " + _txid.value + " to: " + _objectId);
        // The object id, txid and cookie together name the stream that the server is asked to
        // cancel; the command runs under this object's permit.
        Command cmd = new CancelStreamCmd(_objectId, _txid.value, _cookie.value);
        _ce.executePartial(cmd, _permit);
        _logger.fine("Random access cancelled to object: " + _objectId);
    }

    @Override
    public void close() throws IOException {
        // The digest covers every range passed to either write method since construction.
        CloseWithDigestCmd cmd = CommandFactory.newCloseWithDigest(_objectId, _txid.value, _wdc.digest(), _cookie.value, _node);
        CommandExecutor.ExecutionParams ep = CommandExecutor.ExecutionParams.defaultIgnoringServerBusy();
        _ce.executePartial(cmd, _permit, ep);
        // After close, getObjectId returns the id the command reports rather than the one given at
        // construction.
        _objectId = cmd.getValidOid();
    }

    /**
     * Has nothing to do, because each write has already been issued as a synchronous RPC before it
     * returns.
     */
    @Override
    public void flush() throws IOException {
    }


    @Override
    public int read(long offset, byte[] b) throws IOException {
        return read(offset, b, 0, b.length);
    }


    /**
     * Reads up to len bytes starting at offset. Returns the number of bytes read, or -1 if EOF was reached
     * before any byte was read.
     */
    @Override
    public int read(long offset, byte[] b, int off, int len) throws IOException {
        // Example with len 200000: remain is above 64K, so 131072 bytes are requested; if all
        // arrive, 68928 remain, which is still above 64K, so 131072 are requested again and only
        // 68928 of them are copied. The loop then ends.
        boolean eof = false;
        int remain = len;
        long offsetToUse = offset;
        int dstPos = off;
        while (remain > 0) {
            int toRead = remain > BLOCK_SIZE_64K ? BLOCK_SIZE_128K : BLOCK_SIZE_64K;

            resMxsPacket result = readFromRpc(offsetToUse, toRead);
            byte[] bytes = result.value.value;

            // A reply can hold more bytes than are still wanted, because the request size is
            // rounded up to a block; the extra bytes are dropped.
            int toCopy = bytes.length < remain ? bytes.length : remain;
            System.arraycopy(bytes, 0, b, dstPos, toCopy);
            remain -= toCopy;
            dstPos += toCopy;

            // The offset advances by the bytes actually copied, so after a short reply the next
            // request starts at the first unread byte.
            offsetToUse += toCopy;

            // EOF is reported through the reply's error code; the bytes in that same reply have
            // already been copied, so a final partial block is kept.
            eof = result.error.value.value == MxsErrors.MXSERR_EOF;
            if (eof) {
                _logger.log(Level.FINE, "EOF reached with position now: {0}", offsetToUse);
                break;
            }
        }

        int numRead = dstPos - off;

        // len 0 skips the loop with eof false and returns 0; -1 is returned only when EOF arrives
        // before any byte was copied.
        if (eof && numRead == 0) {
            numRead = -1;
        }
        return numRead;
    }

    /**
     * Reads into the buffer until it has no space remaining or EOF is reached. Returns the number of bytes read,
     * or -1 if EOF was reached before any byte was read.
     */
    @Override
    public int read(long offset, ByteBuffer bb) throws IOException {
        int bytesRead = 0;
        long offsetToUse = offset;
        while (bb.remaining() > 0) {
            // Uses the same block rule as the array read, based on the space left in the buffer
            // instead of a count.
            int toRead = bb.remaining() > BLOCK_SIZE_64K ? BLOCK_SIZE_128K : BLOCK_SIZE_64K;

            resMxsPacket result = readFromRpc(offsetToUse, toRead);
            byte[] bytes = result.value.value;

            // Capping at remaining() is what keeps the put below from overflowing.
            int toCopy = bytes.length < bb.remaining() ? bytes.length : bb.remaining();
            try {
                bb.put(bytes, 0, toCopy);
            } catch (BufferOverflowException e) {
                throw new RuntimeException("Programmer's error: read data too big to fit into buffer. Read " + bytes.length + " bytes " +
                        " but expected to fill: " + bb.remaining(), e);
            } finally {
                // The reply array goes back to the oncrpc pool even when put fails, so it must not
                // be touched after this point.
                ByteArrayPoolManager.returnBlock(bytes);
                bytes = null;
            }

            bytesRead += toCopy;
            offsetToUse += toCopy;

            boolean eof = result.error.value.value == MxsErrors.MXSERR_EOF;
            // bytesRead counts across all iterations, so -1 appears only if the very first reply
            // already signals EOF with no data.
            if (eof && bytesRead == 0) {
                bytesRead = -1;
            }

            // we reached eof while reading from this stream
            if (eof) {
                if (_logger.isLoggable(Level.FINE))
                    _logger.fine("Got EOF, offset is: " + offsetToUse + ", return number of bytes read: " + bytesRead);
                break;
            }
        }

        return bytesRead;
    }

    /**
     * @throws com.om.mxs.client.internal.TaggedIOException codes: 201, 202 or the error returned by the server
     */
    private resMxsPacket readFromRpc(long offset, int len) throws com.om.mxs.client.internal.TaggedIOException {
        // Turns each failure into a TaggedIOException: OncRpcException becomes connection broken,
        // IOException or a null reply becomes bad transmission, and any server code other than
        // success or EOF is thrown as it stands. Callers therefore only ever see success or EOF
        // replies.
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Reading " + len + " bytes at offset " + offset);
        }

        resMxsPacket result;
        try {
            // Note the final argument below is the transaction cookie
            result = _mxsrpcClient.rpcARaoRead_2(_txid, new mxsInt64(offset), new mxsUInt32(len), _cookie);
        } catch (OncRpcException e) {
            _logger.warning("RAO: OncRpcException = " + e.getMessage());
            com.om.mxs.client.internal.TaggedIOException ex = new com.om.mxs.client.internal.TaggedIOException(MxsErrors.MXSERR_CONNECTIONBROKEN);
            ex.initCause(e);
            throw ex;
        }
        catch (IOException e) {
            _logger.warning("RAO: IOException = " + e.getMessage());
            com.om.mxs.client.internal.TaggedIOException ex = new com.om.mxs.client.internal.TaggedIOException(MxsErrors.MXSERR_BADTRANSMISSION);
            ex.initCause(e);
            throw ex;
        }

        if (result == null) {
            _logger.warning("Result of the read operation is null");
            throw new TaggedIOException(MxsErrors.MXSERR_BADTRANSMISSION);
        }

        // 0 means success and 309 means EOF; anything else is an error
        if (result.error.value.value != 0 &&
                result.error.value.value != MxsErrors.MXSERR_EOF) {

            _logger.warning("RAO: unexpected error = " + result.error.value.value);
            throw new TaggedIOException(result.error.value.value);
        }

        return result;
    }

    @Override
    public void setLength(long length) throws IOException {
        try {
            // Only an OncRpcException is wrapped here, as bad transmission with the object id and
            // requested length; other IOExceptions from the call propagate unchanged.
            _mxsrpcClient.rpcTruncate_2(_txid, new mxsInt64(length), _cookie);
        } catch (OncRpcException e) {
            throw new TaggedIOException("Could not truncate: " + _objectId + " to size: " + length + ", transport layer error", MxsErrors.MXSERR_BADTRANSMISSION, e);
        }
    }

    @Override
    public void write(long offset, byte[] b) throws IOException {
        write(offset, b, 0, b.length);
    }

    @Override
    public void write(long offset, byte[] b, int off, int len) throws IOException {
        // The whole range goes into the digest, with its offset, before the first block is sent.
        _wdc.update(offset, b, off, len);

        int remain = len;

        while (remain > 0) {
            // Example with len 300000: blocks of 131072, 131072 and 37856 bytes are sent at
            // offset, offset+131072 and offset+262144.
            int nextBlock = remain >= BLOCK_SIZE_128K ? BLOCK_SIZE_128K : remain;

            try {
                // offset, off and remain advance only after a block's RPC returns, so every block
                // is sent at the file offset matching its array position.
                _mxsrpcClient.rpcARaoWrite_2(_txid, new mxsInt64(offset), new mxsBytes(b, off, nextBlock), _cookie);

                offset += nextBlock;
                off += nextBlock;
                remain -= nextBlock;
            } catch (OncRpcException e) {
                // Only OncRpcException is converted to connection broken; other IOExceptions from
                // the RPC pass through unchanged.
                throw new TaggedIOException("Could not send data, tx: " + _txid.value, MxsErrors.MXSERR_CONNECTIONBROKEN, e);
            }
        }
    }

    // Consumes all remaining bytes of the buffer, advancing its position to its limit
    @Override
    public void write(long offset, ByteBuffer bb) throws IOException {
        int rem;
        while ((rem = bb.remaining()) > 0) {
            int len = (rem >= BLOCK_SIZE_128K) ? BLOCK_SIZE_128K : rem;

            // takeAtLeast may return a longer array, so only its first len bytes are used for the
            // buffer read, the digest and the RPC payload.
            byte[] buf = _bm.takeAtLeast(len);
            bb.get(buf, 0, len);
            // Unlike the array write, the digest here is updated block by block, just before each
            // block is sent.
            _wdc.update(offset, buf, 0, len);

            try {
                _mxsrpcClient.rpcARaoWrite_2(_txid, new mxsInt64(offset), new mxsBytes(buf, 0, len), _cookie);

            } catch (OncRpcException e) {
                throw new TaggedIOException("Could not send data, tx: " + _txid.value, MxsErrors.MXSERR_CONNECTIONBROKEN, e);
            } finally {
                // The array is given back whether or not the RPC succeeds.
                _bm.give(buf);
            }

            // The buffer position was already moved by get, so only the file offset needs
            // advancing.
            offset += len;
        }
    }

    @Override
    public String getObjectId() {
        // Returns the id replaced by close once close has run.
        return _objectId;
    }
}
