package com.om.mxs.client.rao;

import com.om.mxs.client.stubs.mxsrpcAsyncClient;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sequential block reader for {@link AsyncReadWriteDriver}. A read enqueued at
 * an offset asks for "blocks" blocks at once with one batch rpcARaoRead_2 call
 * (an {@link AsyncReadJobImpl}); blocks are pulled one by one, and when that
 * batch is used up the next one is asked for from where it ended, until the end
 * of the object. Not thread safe.
 */
class AsyncReader {

    private static final Logger _logger = Logger.getLogger(AsyncReader.class.getName());
    /**
     * Size of one block (packet) of a batch read
     */
    private static final int BLOCK_SIZE = 131072;
    private static final byte[] NO_DATA = new byte[0];

    private final mxsrpcAsyncClient _client;
    private final long _txId;
    private final byte[] _cookie;
    /**
     * Bytes asked for by one batch read
     */
    private final int _bytesPerJob;

    /**
     * Batch read in progress, null if none
     */
    private AsyncReadJob _job;
    /**
     * Offset of the next block to pull
     */
    private long _next;

    /**
     * @param client async RPC client
     * @param txId transaction id
     * @param cookie cookie for the transaction
     * @param blocks number of blocks asked for by one batch read (at least 1)
     */
    AsyncReader(mxsrpcAsyncClient client, long txId, byte[] cookie, int blocks) {
        _client = client;
        _txId = txId;
        _cookie = cookie;
        _bytesPerJob = (blocks < 1 ? 1 : blocks) * BLOCK_SIZE;
    }

    /**
     * @return true if a read is in progress whose next block starts at the
     *         given offset
     */
    boolean inProgress(long offset) {
        return _job != null && _next == offset;
    }

    /**
     * Starts reading from the given offset, dropping any read in progress
     */
    void enqueue(long offset) throws IOException {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Enqueue read at offset: " + offset + ", reader: " + this);
        }
        cancelJob();
        startJob(offset);
    }

    /**
     * Pulls the next block of the read in progress, asking for the next batch
     * when the current one is used up.
     *
     * @return the next block; a block of zero length at the end of the object
     */
    Block pullBlock() throws IOException {
        while (true) {
            if (_job == null) {
                startJob(_next);
            }
            try {
                byte[] data = _job.getNextBlock();
                Block b = new Block(_next, data);
                _next += data.length;
                return b;
            } catch (EndOfDataException e) {
                // batch used up: carry on with the next one
                cancelJob();
            } catch (EndOfFileException e) {
                cancelJob();
                return new Block(_next, NO_DATA);
            } catch (IOException e) {
                // failed read: a later read starts afresh
                cancelJob();
                throw e;
            }
        }
    }

    /**
     * Takes and drops the next block of the read in progress
     *
     * @throws EndOfDataException when the read in progress has delivered all
     *         its data, or no read is in progress
     * @throws EndOfFileException when the end of the object was reached
     */
    void drainBlock() throws EndOfFileException, EndOfDataException, IOException {
        if (_job == null) {
            throw new EndOfDataException(_next);
        }
        try {
            _next += _job.getNextBlock().length;
        } catch (IOException e) {
            // end of batch, end of file or failure: the job is over either way
            cancelJob();
            throw e;
        }
    }

    private void startJob(long offset) throws IOException {
        _next = offset;
        AsyncReadJob job = new AsyncReadJobImpl(offset, _bytesPerJob, _txId, _client, _cookie);
        job.trigger();
        _job = job;
    }

    private void cancelJob() {
        if (_job != null) {
            _job.cancel();
            _job = null;
        }
    }

    @Override
    public String toString() {
        return "AsyncReader [_txId=" + _txId + ", _bytesPerJob=" + _bytesPerJob + ", _next=" + _next + ", _job=" + _job + "]";
    }
}
