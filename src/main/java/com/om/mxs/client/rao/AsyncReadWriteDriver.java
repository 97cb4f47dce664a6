package com.om.mxs.client.rao;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CloseWithDigestCmd;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.CommandFactory;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsrpcAsyncClient;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.utils.DigestCalculator;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

/**
 * Asynch R/W driver implementation
 */
class AsyncReadWriteDriver implements AsyncRWDriver {

    /*
	 * STATIC
     */
    private static final Logger _logger = Logger.getLogger(AsyncReadWriteDriver.class.getName());
    /**
     * Writes are split into chunks of at most 131072 bytes. For example, 300000 bytes go out as
     * 131072, 131072 and 37856.
     */
    private static final int MAX_BLOCK_SIZE = 131072;
    /*
	 * DEPENDANCIES
     */
    /**
     * Original RPC client
     */
    private final mxsrpcClient _client;
    /**
     * Async RPC client
     */
    private final mxsrpcAsyncClient _aclient;
    /**
     * Read component
     */
    private final AsyncReader _reader;
    /**
     * Command executor
     */
    private final CommandExecutor _ce;
    /**
     * Work permit reference
     */
    private final WorkPermit _permit;
    /*
     * ALGORITHM
     */
    /**
     * Transaction status flag (false for read, true for write)
     */
    private boolean _isWriting = false;
    /**
     * Object's ID
     */
    private String _objectId;
    private final long _txId;
    private final byte[] _cookie;
    private final mxsInt64 _mxsTxId;
    private final mxsBytes _mxsCookie;
    private final DigestCalculator _dc;
    private final WorkNode _node;

    /**
     * Constructor for arouting needed variables, like {@link AsyncReader} and
     * ARPC client
     *
     * @param client client used for all the operations
     * @param ce     command executor (used for digest)
     * @param objectId object ID
     * @param txId tx number
     * @param permit operation permit
     * @param cookie byte array cookie for tx
     * @param digestName name of digest initialised (MD5, SHA1 etc.)
     * @param node work node
     * @param blocks blocks to enqueue at tx open
     * @throws IOException some IO problem (e.g. ARPC client could not be made)
     */
    AsyncReadWriteDriver(mxsrpcClient client, CommandExecutor ce, String objectId, long txId, WorkPermit permit,
            byte[] cookie, String digestName, WorkNode node, int blocks) throws IOException {
        _client = client;
        try {
            // The async client is derived from the given client; if that fails, the error is
            // reported with the object ID.
            _aclient = mxsrpcAsyncClient.getFrom(client);
        } catch (OncRpcException e) {
            throw new IOException("Could not create asynchronous client, oid: " + objectId, e);
        }
        _ce = ce;
        _permit = permit;
        _objectId = objectId;
        _txId = txId;
        _mxsTxId = new mxsInt64(_txId);
        _cookie = cookie;
        _mxsCookie = new mxsBytes(_cookie);
        // The reader uses the same async client, transaction and cookie as the writes.
        _reader = new AsyncReader(_aclient, txId, cookie, blocks);
        _dc = DigestCalculator.getCalculator(digestName);
        _node = node;
    }

    /**
     * Enqueue read from the given offset unless already in progress, and pull
     * the next block
     */
    @Override // RaoReader
    public Block enqueueReadAndGetNext(long offset) throws IOException {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "Enqueue read and get next block, offset: " + offset);
        }
        // Clearing the flag makes the next write or truncate drain the reader again.
        _isWriting = false;

        // An offset that is already being read is not requested twice; the next block comes from
        // the job in progress.
        if (_reader.inProgress(offset)) {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.FINE, "Offset " + offset + "  already enqueued in reader: " + _reader);
            }
        } else {
            _reader.enqueue(offset);
        }
        Block b = _reader.pullBlock();
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "Pulled block: {0}", b);
        }
        return b;
    }

    /**
     * {@inheritDoc }
     *
     * Drains the reader when switching from reading to writing, updates the
     * digest and sends the data in blocks of at most MAX_BLOCK_SIZE bytes.
     */
    @Override // RaoWriter
    public int write(long offset, byte[] b, int off, int len) throws IOException {
        // Switching from reading to writing first finishes all pending reads. Later writes skip
        // this step until a read resets the flag.
        if (!_isWriting) {
            _isWriting = true;
            drainReader();
        }
        // The digest is given each write's offset and bytes before they are sent; close uses the
        // result.
        _dc.update(offset, b, off, len);
        int sent = sendArray(offset, b, off, len);
        if (sent != len) {
            throw new RuntimeException("Programmer's error: array length: " + b.length + " but sent: " + sent);
        }
        return sent;
    }

    /**
     * {@inheritDoc }
     *
     * Drains the reader when switching from reading to writing, then truncates
     * the object to the given length.
     */
    @Override // RaoWriter
    public void truncate(long length) throws IOException {
        if (!_isWriting) {
            _isWriting = true;
            drainReader();
        }
        try {
            // A transport error maps to MXSERR_BADTRANSMISSION here, while a failed write maps to
            // MXSERR_CONNECTIONBROKEN.
            _client.rpcTruncate_2(_mxsTxId, new mxsInt64(length), new mxsBytes(_cookie));
        } catch (OncRpcException e) {
            _logger.log(Level.WARNING, "Could not truncate: " + _objectId + " to size: " + length + ", transport layer error", e);
            throw new TaggedIOException(MxsErrors.MXSERR_BADTRANSMISSION, e);
        }
    }

    @Override // RaoWriter
    public void flush() throws IOException {
        // write hands every chunk to the RPC client before returning, so flush has only reads left
        // to finish.
        drainReader();
    }

    /**
     * Close with the digest calculated over the written data.
     */
    @Override // RaoWriter
    public void close() throws IOException {
        // Reads are finished before the digest is taken and the close command runs.
        drainReader();
        byte[] digest = _dc.digest();
        CloseWithDigestCmd cmd = CommandFactory.newCloseWithDigest(_objectId, _txId, digest, _cookie, _node);
        _ce.executePartial(cmd, _permit);
        // Take OID from the command in case it had to actually create the object
        if (_objectId == null || _objectId.isEmpty()) {
            // With no object ID given, the ID from the command is kept, because close may have
            // created the object.
            _objectId = cmd.getValidOid();
        }
    }

    /**
     * Get object's ID
     *
     * @return object's ID, either the given oid or the one returned from create
     * data server
     */
    @Override // RaoWriter
    public String getObjectId() {
        return _objectId;
    }

    //
    // PRIVATE METHODS
    // 
    /**
     * Drain the whole reader content (finish reading)
     *
     * @throws IOException some other unspecified reading exception
     */
    private void drainReader() throws IOException {
        // Ends normally on EndOfFileException or EndOfDataException. It also returns quietly when
        // the thread is interrupted, leaving the interrupt flag set. Any other IOException
        // propagates.
        try {
            // Dispose all the remaining queue in the reader
            do {
                _reader.drainBlock();
            } while (!Thread.currentThread().isInterrupted());
        } catch (EndOfFileException e) {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.FINE, "EOF reached");
            }
        } catch (EndOfDataException e) {
            // false alarm
        }
    }

    /**
     * Send array in blocks
     *
     * @param offset start offset in the whole file
     * @param b      array to be sent
     * @param off    position to start
     * @param len    length to send
     * @return bytes actually sent
     * @throws IOException if some write error occurred
     */
    private int sendArray(long offset, byte[] b, int off, int len) throws IOException {
        int remain = len;
        long currPosition = offset;
        int currOff = off;

        int sent = 0;
        while (remain > 0) {
            // With len 0 the loop never runs and 0 is returned.
            int currLen = remain >= MAX_BLOCK_SIZE ? MAX_BLOCK_SIZE : remain;
            send(currPosition, b, currOff, currLen);
            // Increment offsets and length
            currPosition += currLen;
            currOff += currLen;
            // Now currLen contains number of sent bytes
            remain -= currLen;

            sent += currLen;
        }
        // After the loop, remain is 0 and sent equals len; these checks fire only if the loop is
        // changed.
        if (sent != len) {
            throw new RuntimeException("Programmer's error: sent: " + sent + " but byte array length: " + len);
        }
        if (remain != 0) {
            throw new RuntimeException("Programmer's error: toSend: " + remain + " but should be 0");
        }
        return sent;
    }

    /**
     * Write single block, getting offset for the block (may differ from file
     * pointer). Block cannot be larger than {@value #MAX_BLOCK_SIZE}
     *
     * @param offset offset in the file where the block is written
     * @param b      array to be sent
     * @param off    position to start
     * @param len    length to send
     * @throws IOException in case it cannot send the data
     */
    private void send(long offset, byte[] b, int off, int len) throws IOException {
        // TODO zero copy
        try {
            // Each chunk is sent with its own file position, not the caller's starting offset. The
            // data covers only b[off] up to b[off+len-1].
            _client.rpcARaoWrite_2(_mxsTxId, new mxsInt64(offset), new mxsBytes(b, off, len), _mxsCookie);
        } catch (OncRpcException e) {
            _logger.log(Level.WARNING, "Could not send data, tx: " + _mxsTxId.value, e);
            // Nothing more we can do here
            throw new TaggedIOException(
                    "Could not send data, tx: " + _mxsTxId.value + ", offset: " + offset,
                    MxsErrors.MXSERR_CONNECTIONBROKEN, e);
        }
    }
}
