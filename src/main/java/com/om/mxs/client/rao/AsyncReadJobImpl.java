package com.om.mxs.client.rao;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.mxsrpcAsyncClient;
import com.om.mxs.client.stubs.resMxsPacket;
import com.om.mxs.client.utils.ReadMetrics;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcClient;
import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.RpcCallback;

/**
 * Basic ARead Job implementation to run a single operation
 */
class AsyncReadJobImpl extends AsyncReadJob {

    /*
     * CONSTANTS 
     */
    private static final Logger _logger = Logger.getLogger(AsyncReadJobImpl.class.getName());
    /**
     * Maximum time when waiting for data
     */
    private static final int TIMEOUT_QUEUE_POLL_MS = 15000;
    /**
     * Let's take 64 kb as maximum packet size. This is minimum value of the next
     * continuous read block
     */
    private static final int PACKET_SIZE = 65536;

    /**
     * Queue used for storing the transferred data by the callback, and read by
     * user
     */
    private final BlockingQueue<byte[]> _queue = new LinkedBlockingQueue<>();
    /**
     * Timeout used when polling the queue for data
     */
    private final int _timeoutPollMs;
    /*
     * SERVICE & SUPPORT
     */
    /**
     * Actual implementation of the RPC transport
     */
    private final mxsrpcAsyncClient _arpcclient;
    /**
     * Transaction ID (read)
     */
    private final mxsInt64 _txId;
    /**
     * Cookie for the request
     */
    private final mxsBytes _cookie;
    /*
     * ALGORITHM
     */
    /**
     * Initial offset
     */
    private final long _initOffset;
    /**
     * Number of bytes always per full job
     */
    private final int _numBytes;
    /**
     * Number of bytes per full job, as RPC holder class
     */
    private final mxsUInt32 _mxsNumBytes;
    /**
     * Callback for all the blocks (packets)
     */
    private AsyncReadRpcCallback _cb = null;
    /**
     * Temporary instance field that holds some exception (e.g. RPC, IO) to be
     * later thrown from read() method in blocking queue
     */
    private volatile IOException _exc = null; // NOSONAR it's set via setException() from parallel callback thread
    /**
     * Signals that job is finished and the last block is on the queue or will be
     * on the queue any time, so that _pollForData() may signal the exception
     * instead of taking next block, which will never come. Modified each time by
     * read() method and the setException() method
     */
    private boolean _dataFinished = false;
    /*
     * TESTING
     */
    /**
     * Maximum offset this job can reach
     */
    private final long _maximumOffset;
    /**
     * Pending packets to be sent for the job, for testing only
     */
    private List<resMxsPacket> _testonly_pendingReplyPackets;

    //
    // PUBLIC
    //
    /**
     * Constructs the read job
     *
     * @param offset starting offset
     * @param bytesPerCall number of bytes to read in a read job
     * @param txId transaction ID
     * @param arpcclient ARPC client used for reading
     * @param cookie cookie as byte array
     */
    AsyncReadJobImpl(long offset, int bytesPerCall, long txId, mxsrpcAsyncClient arpcclient, byte[] cookie) {
        this(offset, bytesPerCall, txId, arpcclient, cookie, TIMEOUT_QUEUE_POLL_MS);
    }

    /**
     * Package-local constructor 
     * 
     * @param offset starting offset
     * @param bytesPerCall number of bytes to read in a read job
     * @param txId transaction ID
     * @param arpcclient ARPC client used for reading
     * @param cookie cookie as byte array
     * @param timeoutMs timeout used when polling for data
     */
    AsyncReadJobImpl(long offset, int bytesPerCall, long txId, mxsrpcAsyncClient arpcclient,
            byte[] cookie, int timeoutMs) {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Creating AsyncReadJob, offset: " + offset + ", txId: " + txId);
        }
        _initOffset = offset;
        // Requests below one packet are raised to PACKET_SIZE. For example, bytesPerCall 1000
        // becomes 65536, so a job at offset 0 asks for bytes up to offset 65536.
        _numBytes = bytesPerCall < PACKET_SIZE ? PACKET_SIZE : bytesPerCall;
        // Used only in log and error messages here. It marks the end of the requested range, not
        // of what actually arrives.
        _maximumOffset = _initOffset + _numBytes;
        _mxsNumBytes = new mxsUInt32(_numBytes);
        _txId = new mxsInt64(txId);
        if (arpcclient == null) {
            throw new NullPointerException("RPC client cannot be null");
        }
        _arpcclient = arpcclient;
        _cookie = new mxsBytes(cookie);
        // minimum 1 ms
        _timeoutPollMs = timeoutMs < 1 ? 1 : timeoutMs;
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("New AsyncReadJob created, offset: " + offset + ", maximum offset: " + _maximumOffset + ", instance: " + this);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Finalize job: " + this + " with init offset: " + _initOffset);
        }
        // Cancelling on collection makes the callback drop late replies and leaves an end marker.
        // After an explicit cancel this runs again and just replaces the exception and the marker.
        super.finalize();
        cancel();
    }

    /**
     * {@inheritDoc } Next block should be taken from the queue of the
     * underlying job. On cancelled job, it will pick up the marker empty array.
     * Output never null, 0 in length means end of data of the whole read job.
     */
    @Override
    byte[] getNextBlock() throws EndOfFileException, EndOfDataException, IOException {
        // With an empty queue there are three paths. The first call starts the job. A running job
        // waits in pollForData. A finished job rethrows the stored exception instead of waiting
        // out the timeout.
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Asked to get next block, check if queue empty");
        }

        // In queue or in future
        if (_queue.isEmpty()) {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("Queue empty");
            }
            // read not started, start
            if (_cb != null) {
                // _dataFinished is set only after pollForData has taken the end marker, so an
                // empty queue here means nothing more will arrive.
                if (_dataFinished) {
                    // In that case queue should not be empty. Something went wrong, I mean no exception here.
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.fine("Data was finished, exception was: " + _exc);
                    }
                    if (_exc == null) {
                        throw new IOException("Unexpected state (no data but no signalling exception). Current state: init offset="
                                + _initOffset + ", max offset=" + _maximumOffset);
                    }
                    throw _exc;
                }
                // Read is started, data is yet to come. Carry on
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine("Read is in progress, continue waiting for data");
                }
            } else {
                // Read not started (first block)
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine("Callback is null, initial trigger of a job");
                }
                // If the request cannot be sent, trigger leaves the failure and an end marker on
                // the queue, so the poll below throws it at once instead of timing out.
                trigger();
            }
        }
        try {
            return pollForData();
        } catch (InterruptedException e) {
            // Return 0 bytes, as if we got EndOfDataException, 
            // but interrupt that thread
            Thread.currentThread().interrupt();
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("Return 0 bytes after InterruptedException");
            }
            // This is the only path that returns an empty array; every marker taken by pollForData
            // becomes an exception instead. The interrupt flag is restored for the caller.
            return new byte[0];
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    void cancel() {
        // The ReadCancelledException is stored before the marker is queued, so a reader that takes
        // the marker always finds an exception set. It replaces any earlier exception.
        if (_logger.isLoggable(Level.FINE)) {
            String elemNum = _queue == null ? "null" : Integer.toString(_queue.size());
            _logger.fine("Cancel async read job: " + this + " with callback: " + _cb + ", init offset: "
                    + _initOffset + ", clear elements in queue: " + elemNum);
        }

        // At first break cyclic references in terms of exception handling
        setException(new ReadCancelledException());

        // Cancel job
        try {
            if (_cb != null) {
                _cb.cancel();
            }
            _cb = null;
        } finally {
            // This runs even if the callback's cancel throws. Stale blocks are discarded and
            // exactly one empty marker is left, so a waiting reader wakes up with the cancel
            // exception.
            _queue.clear();
            // White flag
            addToQueue(new byte[0]);
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    void trigger() throws IOException {
        // On a failed start _cb is null and the failure is already queued as an exception plus a
        // marker. Test packets are replayed only on a started callback.
        _cb = startNewJob(_initOffset);

        if (_cb == null) {
            // Job not started
            return;
        }
        testonly_handlePendingReplyPacketsUsingCallback(_cb);
    }

    //
    // PRIVATE & PACKAGE LOCAL
    //
    /**
     * Inner way to poll data from the queue on reading the job.
     *
     * @return pulled byte array from queue, never null, on end of data its
     *         designated 0 length array
     * @throws IOException if there was some exception that took place during
     *                     asynchronous read process. "null" byte array means that the timeout
     *                     expired \ error
     * @throws InterruptedException in case a thread is interrupted while waiting on the queue
     */
    private byte[] pollForData() throws IOException, InterruptedException {
        // Each wait is bounded on its own. With the default 15000 ms, a job that delivers a block
        // every 14 s never times out.
        byte[] res = _queue.poll(_timeoutPollMs, TimeUnit.MILLISECONDS);
        if (res == null) {
            InetAddress host = null;
            int port = -1;
            // Host and port only feed the message; null and -1 show that no RPC client was
            // available.
            OncRpcClient client = _arpcclient.getClient();
            if (client != null) {
                host = client.getHost();
                port = client.getPort();
            }
            // Something went wrong if the queue didn't fire in set timeout
            throw new IOException("Could not read, timeout " + _timeoutPollMs
                    + " [ms] on waiting for data. Tx: " + _txId.value + ", host: " + host
                    + " port: " + port);
        }
        // An empty array is only ever the end marker, never data, because the callback queues only
        // non-empty packet data.
        if (res.length == 0) {
            /*
             * Exception, other than returned bytes. We might get 0 bytes
             * if exception is really set. Also the reading is finished.
             * If the exception is null then something strange happend,
             * cause this should never be in the queue.
             * Exception could be also read cancelled exception (e.g. user
             * cancelled the operation)
             */
            if (_exc == null) {
                /*
                 * This should never happen cause exception should be set
                 * before the datafinished is set.
                 */
                throw new IOException("Unexpected result: no bytes, no exception");
            }
            // Remembered so that later calls on an empty queue rethrow _exc at once, rather than
            // waiting for a block that never comes.
            _dataFinished = true;
            throw _exc;
        }
        return res;
    }

    /**
     * Add byte array to the queue
     */
    private void addToQueue(byte[] data) {
        // The queue was created without a capacity bound, so adding from the RPC callback thread
        // does not block.
        _queue.add(data);
    }

    /**
     * Start the new job given initial offset
     *
     * @param offset offset from which asynch job should be started
     * @return pointer to the user callback for this new job (handler for a job).
     * Null is returned if the read request could not be issued.
     */
    private AsyncReadRpcCallback startNewJob(long offset) {
        // Returns null when the request cannot be sent. By then the failure is already stored and
        // signalled on the queue.
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Create new read job with offset: " + offset);
        }

        ExceptionHandler exceptionHandler = new ExceptionHandler() {
            @Override
            public void handle(Exception e) {
                setException(e);
            }
        };
        // The callback fills this job's own queue and reports every end or failure through
        // setException, so reader and callback share one exception slot.
        AsyncReadRpcCallback cb = new AsyncReadRpcCallback(_txId, offset, _numBytes, _queue, exceptionHandler);
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("AsyncReadJob started for tx: " + _txId + " and offset: " + _initOffset);
        }

        // Use async mode, buffered and sending in batches
        try {
            // Use batch read, read whole requested size
            _arpcclient.rpcARaoRead_2(_txId, new mxsInt64(_initOffset), _mxsNumBytes, _cookie, cb);
        } catch (Exception e) {
            // This will happen in case of sth problematic
            _logger.log(Level.FINE, "ARead: Exception " + e, e);
            // The exception is stored first, then the marker is queued, because pollForData needs
            // _exc set when it takes the empty array. Cancelling makes the callback drop any reply
            // that still arrives.
            setException(e);
            addToQueue(new byte[0]);
            cb.cancel();
            cb = null;
        }

        return cb;
    }

    /**
     * Store the exception reason, wrapping it in a tagged exception where needed
     */
    private void setException(Exception e) {
        // The subclass checks come before the generic IOException branch, which would otherwise
        // wrap them in a new TaggedIOException. OncRpcException maps to MXSERR_BADTRANSMISSION,
        // other IOExceptions to MXSERR_CONNECTIONBROKEN, and anything else to MXSERR_CLIENT. This
        // is called from both the user thread and the callback thread, and the last call wins.
        int error = 0;
        if (e instanceof OncRpcException) {
            error = MxsErrors.MXSERR_BADTRANSMISSION;
        } else if (e instanceof TaggedIOException) {
            _exc = (TaggedIOException) e;
            return;
        } else if (e instanceof EndOfDataException) {
            _exc = (EndOfDataException) e;
            return;
        } else if (e instanceof EndOfFileException) {
            _exc = (EndOfFileException) e;
            return;
        } else if (e instanceof ReadCancelledException) {
            _exc = (ReadCancelledException) e;
            return;
        } else if (e instanceof IOException) {
            error = MxsErrors.MXSERR_CONNECTIONBROKEN;
        } else {
            error = MxsErrors.MXSERR_CLIENT;
        }
        _exc = new TaggedIOException(error, e);
    }

    // ----------------------------      FOR TESTING ONLY     ----------------------------
    // ###################################################################################
    /**
     * Handle pending reply packets
     */
    void testonly_handlePendingReplyPackets() {
        // _cb is read once into a local, so the check and the use see the same callback.
        AsyncReadRpcCallback cb = _cb;
        if (cb == null) {
            throw new IllegalStateException("Callback is null, job not started (dev bug)");
        }
        testonly_handlePendingReplyPacketsUsingCallback(cb);
    }

    /**
     * Use callback provided and send reply packets
     */
    private void testonly_handlePendingReplyPacketsUsingCallback(AsyncReadRpcCallback cb) {
        // Packets are replayed once, in the order they were added, then forgotten, so a second
        // trigger does not resend them.
        if (_testonly_pendingReplyPackets == null) {
            return;
        }
        for (resMxsPacket packet : _testonly_pendingReplyPackets) {
            cb.onReply(packet);
        }
        _testonly_pendingReplyPackets = null;
    }

    /**
     * Add reply packets that were sent
     *
     * @param packets reply packets
     */
    void testonly_addReplyPacketsAsPending(resMxsPacket... packets) {
        if (packets == null || packets.length == 0) {
            return;
        }
        if (_testonly_pendingReplyPackets == null) {
            _testonly_pendingReplyPackets = new ArrayList<>();
        }
        Collections.addAll(_testonly_pendingReplyPackets, packets);
    }

    /**
     * @return number of reply packets pending to be sent
     */
    int testonly_numberOfPendingReplyPackets() {
        return _testonly_pendingReplyPackets == null ? 0 : _testonly_pendingReplyPackets.size();
    }

    // ----------------------------      INNER CLASSES     ----------------------------
    // #########################################################################################
    /**
     * Exception base on cancelling the operation by user
     */
    static class ReadCancelledException extends IOException {

        /**
         * Generated serial UID
         */
        private static final long serialVersionUID = -1776384836448243053L;
    }

    /**
     * Callback for async read operation
     */
    static class AsyncReadRpcCallback extends RpcCallback<resMxsPacket> {

        /**
         * Transaction id of the job
         */
        private final mxsInt64 txId;
        /**
         * Initial offset of the job
         */
        private final long initOffset;
        /**
         * Bytes to receive for the job
         */
        private final int bytesToReceive;
        /**
         * Queue for data from packets
         */
        private final BlockingQueue<byte[]> outputQueue;
        /**
         * Handler used for exception handling
         */
        private final ExceptionHandler exceptionHandler;
        /**
         * Packet ID expected, 0-based, incremented after receiving full part
         */
        private int expectedPacket;
        /**
         * Counter for number of received bytes
         */
        private int numBytesReceived;
        /**
         * Current offset in the data entity
         */
        private long offset;
        /**
         * Flag signaling cancelled job. Effectively this will be done through
         * "Drop bytes marker" pushed through the queue - only from this
         * callback thread, so that cancelling on user operation does not imply
         * concurrency
         */
        private volatile boolean cancelled;
        /**
         * Flag signalling now if a packet should be ignored and not sent to
         * output queue. Packet will be dropped in the moment of receiving it.
         * This is set when cancelled flag is signalled
         */
        private volatile boolean dropReplies;

        /**
         * Create new callback for asynchronous read operation
         *
         * @param txId         transaction ID
         * @param initOffset   initial offset from which read started
         * @param bytesToReceive bytes to receive
         * @param outputQueue  output queue for reading data
         * @param exceptionHandler handler used for reaction on exceptions coming
         *                     during processing
         */
        AsyncReadRpcCallback(mxsInt64 txId, long initOffset, int bytesToReceive,
                BlockingQueue<byte[]> outputQueue, ExceptionHandler exceptionHandler) {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("Initialising async read callback for txId: " + txId + " with initOffset: " + initOffset
                        + ", bytesToRead: " + bytesToReceive);
            }
            // offset starts at initOffset and advances by each queued data length; the end
            // exceptions carry the resulting position.
            this.txId = txId;
            this.initOffset = initOffset;
            this.offset = initOffset;
            this.bytesToReceive = bytesToReceive;
            if (outputQueue == null) {
                throw new IllegalArgumentException("Output queue cannot be null");
            }
            this.outputQueue = outputQueue;
            if (exceptionHandler == null) {
                throw new IllegalArgumentException("Exception handler cannot be null");
            }
            this.exceptionHandler = exceptionHandler;
        }

        /**
         * {@inheritDoc }
         */
        @Override
        public void onReply(resMxsPacket result) {
            // Checked before any field of result is read. After cancel or an end signal, every
            // further reply, even a null one, is ignored.
            if (dropReplies) {
                if (_logger.isLoggable(Level.FINE)) {
                    String packetId;
                    if (result == null || result.packetId == null) {
                        packetId = "null";
                    } else {
                        packetId = Long.toString(result.packetId.value);
                    }
                    _logger.log(Level.FINE, "Cancelled, ignore packet: " + packetId);
                }
                /*
                 * We can't effectively cancel the job until to stop receiving packets.
                 * If we don't drop them, we'll keep pushing data and signalling 
                 * the queue. This is especially risky of getting 309 which would set the
                 * data finished to true which would keep the loop draining new data forever.
                 * We also need cancel to disponse the batch, which also closes the queues.
                 * There's no way to completely stop the batch processing
                 * (on terminate packet, and on end of file), so the only way is to ignore
                 * the packets one by one
                 */
                return;
            }
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("Got packet: " + result.packetId.value + " with bytes: "
                        + result.value.value.length + " for offset: " + offset);
            }
            // Check packet number sequence
            if (result.packetId.value != expectedPacket) {
                if (_logger.isLoggable(Level.WARNING)) {
                    _logger.warning("Transmission error on reading in " + this + ". current position: "
                            + offset + ". Expected packet: " + expectedPacket + ", got: " + result.packetId.value);
                }
                // Packet IDs must arrive as 0, 1, 2 and so on with no gap or repeat. Any other ID
                // ends the job with MXSERR_BADTRANSMISSION, and none of its data is queued.
                closeBatchSetExceptionAndSignal(
                        new TaggedIOException(
                                "Unexpected packet: " + result.packetId.value + " instead of: " + expectedPacket,
                                MxsErrors.MXSERR_BADTRANSMISSION));
                return;
            }
            // End of file is signalled also by error, so check the prior state at first
            boolean eof = false;
            // MXSERR_EOF is not a failure: the packet's data is still queued, then the job ends
            // with EndOfFileException. Any other non-zero code ends the job and drops that
            // packet's data.
            if (result.error.value.value != 0) {
                if (result.error.value.value != MxsErrors.MXSERR_EOF) {
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.log(Level.FINE, "Got error: {0}", Integer.toString(result.error.value.value));
                    }
                    closeBatchSetExceptionAndSignal(new TaggedIOException(result.error.value.value));
                    return;
                } else {
                    eof = true;
                }
            }
            byte[] data = result.value.value;
            // Only accepted packets are counted, so after packets 0 and 1 the next expected ID is
            // 2.
            expectedPacket++;
            // This condition is for data signalling end of file. In that case data reference
            // is empty array rather than null, so the block will be immediately signalled as
            // block of zero length
            if (data.length > 0) {
                // Empty data is never queued, because an empty array is the end marker.
                addToQueue(data);
                offset += data.length;
                numBytesReceived += data.length;
                ReadMetrics.updateRead(data.length);
            }

            // The job ends on EOF, once bytesToReceive is reached, or on any packet shorter than
            // PACKET_SIZE, including an empty one. With bytesToReceive 200000, three full packets
            // give 196608 bytes and a fourth of 3392 bytes ends the job at offset
            // initOffset+200000.
            if (eof) {
                closeBatchSetExceptionAndSignal(new EndOfFileException(offset));
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine("End of file, txid: " + txId + ", current position: " + offset);
                }
            } else if (numBytesReceived >= bytesToReceive || data.length < PACKET_SIZE) {
                // All received or last packet
                closeBatchSetExceptionAndSignal(new EndOfDataException(offset));
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine("All packets received, last had size: " + data.length + ", current offset: " + offset);
                }
            }
        }

        /**
         * Handle RPC failure of the callback
         */
        public void onFailure(OncRpcException e) {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.FINE, "Callback got RPC exception", e);
            }

            // RPC failures end the job the same way as bad packets. setException maps
            // OncRpcException to MXSERR_BADTRANSMISSION.
            closeBatchSetExceptionAndSignal(e);
        }

        /**
         * {@inheritDoc }
         */
        @Override
        public void cancel() {
            // Both flags are set before the base cancel, so replies that arrive while it runs are
            // already dropped.
            cancelled = true;
            dropReplies = true;
            super.cancel();
        }

        /**
         * This is a batch callback
         */
        public boolean isBatchCallback() {
            return true;
        }

        /**
         * Close batch, set exception and signal ending of data
         */
        private void closeBatchSetExceptionAndSignal(Exception e) {
            // First mark the job to be dropping reply packets,
            /*
             * Second - close the batch which stops the queues. It is very
             * important to do it first and then signal exception.
             * User-waiting thread will be signalled by adding White Flag to
             * the queue. This way operation will not be overwritten by next
             * batch. This way java dev bug of a waiting thread will not
             * happen after executing the batch.
             */
            dropReplies = true;
            closeBatch();
            // Set exception in the first place so that we can read it after block
            // is flagged that data is finished
            try {
                // The exception is stored before the marker is queued. The marker is queued in
                // finally even if the handler throws, so a reader never takes the marker without
                // an exception in place.
                exceptionHandler.handle(e);
            } finally {
                addToQueue(new byte[0]);
            }
        }

        /**
         * Add byte array to the queue
         */
        private void addToQueue(byte[] data) {
            outputQueue.add(data);
        }

        @Override
        public String toString() {
            return super.toString() + "_[initOffset=" + initOffset + ", bytesToReceive=" + bytesToReceive
                    + ", expectedPacket=" + expectedPacket + ", receivedBytes=" + numBytesReceived
                    + ", offset=" + offset + ", cancelled=" + cancelled + ", dropReplies=" + dropReplies
                    + "]";
        }
    }

    /**
     * Handler used for dealing with exceptions
     */
    interface ExceptionHandler {

        /**
         * Handle the exception given as parmater
         *
         * @param e exception to be handled
         */
        void handle(Exception e);
    }
}
