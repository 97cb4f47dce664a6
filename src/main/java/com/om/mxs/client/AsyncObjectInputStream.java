/*
 * Reads an object's bytes from a remote node by running batched asynchronous RPC reads and handing
 * the received blocks to the caller through a blocking queue. The read methods copy from a
 * leftover spare block or from the queue. When both are empty and no batch is in flight, a read
 * starts an AsyncReadJob. That job's AsyncReadCallback pushes packet payloads onto the queue and
 * then a zero-length marker once the batch ends by size, EOF or error. Errors go into a volatile
 * field that the reader checks before starting the next batch. close drains the running batch and
 * sends the digest of the received data with a close command, while cancel sends a cancel command
 * instead.
 */
package com.om.mxs.client;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CancelStreamCmd;
import com.om.mxs.client.internal.command.CloseWithDigestCmd;
import com.om.mxs.client.internal.command.Command;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.CommandFactory;
import com.om.mxs.client.mem.BufferManagerFactory;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.mxsrpcAsyncClient;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.stubs.resMxsPacket;
import com.om.mxs.client.utils.DigestCalculator;
import com.om.mxs.client.utils.Params;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.ByteArrayPoolManager;
import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.RpcCallback;

class AsyncObjectInputStream extends InternalObjectInputStream {

	private static final Logger _logger = Logger.getLogger(AsyncObjectInputStream.class.getName());

	/**
	 * The constructor raises any smaller bytesPerCall to this, so a request of 4096 bytes per call
	 * becomes 131072.
	 */
	private static final int MIN_BATCH_BYTES = 128 * 1024;  // At least 128 kb of data per batch
	/**
	 * How long getSourceBlock waits for a block before it fails with a timeout IOException.
	 */
	private static final int TIMEOUT_QUEUE_POLL_SECS = 15;

	private final String _objectId;
	private final long _initOffset;

	private final mxsInt64 _txId;
	private final WorkNode _node;
	private final WorkPermit _permit;
	private final mxsBytes _cookie;
	private final int _bytesPerBatch;
	private final mxsUInt32 _mxsNumBytes;
	private final mxsrpcClient _rpcclient;
	private final mxsrpcAsyncClient _arpcclient;
	private final CommandExecutor _ce;
	private final Params _params;

	// The digest calculator for the data read
	private final DigestCalculator _dc;

	/**
	 * Shared with the callback of the current batch. A failed read replaces it with a fresh queue,
	 * and a callback keeps the queue it captured at creation.
	 */
	private BlockingQueue<byte[]> _queue;

	/**
	 * Offset of the next byte handed to the caller; it only advances after a read that returned
	 * data.
	 */
	private long _currentOffset;
	/**
	 * Tail of a block that did not fit the caller's buffer; it is consumed before the queue.
	 */
	private byte[] _spare;
	private AsyncReadCallback _cb;
	/**
	 * True from starting a read job until its marker is taken, and no new job starts while it is
	 * set.
	 */
	private boolean _inProgress;
	private boolean _closed;
	/**
	 * Volatile because the callback thread writes it and the reading thread reads it.
	 */
	private volatile TaggedIOException _exc;
	private volatile boolean _eofReceived;

	private static final String DEBUG_CLOSE_STACK = "AsyncObjectInputStream_debugCloseStack";
	/**
	 * Taken from a system property; when set, close records where it was called so later access to
	 * the stream can log that trace.
	 */
	private final boolean _withDebugCloseStack;
	private Exception _debugCloseStackExc;

	AsyncObjectInputStream(String objectId,
						   long offset,
						   int bytesPerCall,
						   long txId,
						   Params params,
						   WorkNode node,
						   WorkPermit permit,
						   CommandExecutor ce) throws IOException {

		_objectId = objectId;
		_params = params;
		_ce = ce;

		if (offset < 0) {
			throw new IllegalArgumentException("Offset < 0");
		}

		_initOffset = offset;
		_currentOffset = offset;

		if (bytesPerCall < MIN_BATCH_BYTES) {
			bytesPerCall = MIN_BATCH_BYTES;
		}

		_bytesPerBatch = bytesPerCall;
		// Byte count asked for in every asynchronous read call of a batch.
		_mxsNumBytes = new mxsUInt32(bytesPerCall);

		if (node == null) {
			throw new NullPointerException("WorkNode cannot be null");
		}

		_node = node;
		_rpcclient = _node.get_rpcclient();

		if (_rpcclient == null) {
			throw new NullPointerException("RPC client in WorkNode is null");
		}

		try {
			_arpcclient = mxsrpcAsyncClient.getFrom(_rpcclient);
		} catch (OncRpcException e) {
			throw new IOException("Could not create asynchronous client", e);
		}

		_txId = new mxsInt64(txId);
		_permit = permit;
		// The cookie is obtained once and reused for every read, close and cancel call.
		_cookie = _permit.authenticate();

		setupNewQueue();

		_dc = DigestCalculator.getCalculator(_params.get("digest"));

		_withDebugCloseStack = Boolean.getBoolean(DEBUG_CLOSE_STACK);
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		if (read(b, 0, 1) == -1) {
			return -1;
		}
		// Masking gives 0..255, so a data byte of 0xFF is not confused with the -1 end marker.
		return b[0] & 0xff;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {

		// Kept so a failed read can rewind the offset to where this call started.
		long readingAtOffset = _currentOffset;

		try {
			int read = doRead(b, off, len);

			if (read > 0) {
				_currentOffset += read;
			}

			return read;

		} catch (Exception e) {
			// Cancel callback, we fully reset this stream
			disposeCallback();

			// Reset
			_spare = null;
			// After any failure the batch state is discarded, so the next read starts a fresh
			// batch at readingAtOffset with a new queue, and bytes copied during the failed call
			// are not counted.
			_inProgress = false;
			_currentOffset = readingAtOffset;  // Reset after spare is null...
			_eofReceived = false;
			setupNewQueue();

			throw e;
		}
	}

	/**
	 * Copies up to len bytes, taking blocks from the spare or the queue and starting batches as
	 * needed. It stops when the buffer is full, on EOF, or on interruption. nextOffsetToReadFrom
	 * follows the copied bytes so that a new batch begins right after them.
	 */
	private int doRead(byte[] b, int off, int len) throws IOException {

		int dstPos = off;
		int dstRemainingBytes = len;
		long nextOffsetToReadFrom = _currentOffset;

		while (!Thread.currentThread().isInterrupted()) {

			// A new batch can only be needed when no buffered data is left.
			if (_spare == null && _queue.isEmpty()) {

				if (_logger.isLoggable(Level.FINE)) {
					_logger.log(Level.FINE, "Spare is null and queue empty, has exception? ", _exc);
				}

				// A batch is still running, so fall through and wait on the queue for its next
				// block or marker.
				if (_inProgress) {

					if (_logger.isLoggable(Level.FINE)) {
						_logger.fine("Read is in progress, continue waiting for data");
					}

				} else if (_queue.peek() == null) {

					if (_exc != null) {
						// Stop early on error...

						if (_withDebugCloseStack) {
							logIfAlreadyClosed();
						}

						// The stored error is rethrown with its error code, and the read method's
						// catch then resets the stream state.
						throw new TaggedIOException(_exc.getError(), _exc);

					} else if (_eofReceived) {

						// We ignore markers (0-length byte arrays)
						byte[] data = _queue.peek();

						// A block arrived after the emptiness check, so loop back and consume it
						// before reporting end of stream.
						if (data != null) {
							continue;

						} else {
							// EOF received and nothing left in the queue, return the data read so far

							int bytesReadSoFar = dstPos - off;

							if (bytesReadSoFar == 0) {
								// End of stream...
								return -1;

							} else {
								return bytesReadSoFar;
							}
						}
					}

					if (_logger.isLoggable(Level.FINE)) {
						_logger.fine("Create new read job with offset: " + nextOffsetToReadFrom);
					}

					// The batch starts after the last byte copied in this call: with
					// _currentOffset 1000 and 300 bytes already copied, it starts at 1300.
					AsyncReadCallback cb = newCallback(nextOffsetToReadFrom);

					Runnable job = newReadJob(nextOffsetToReadFrom, cb);

					// Kept so that close, cancel or a failed read can cancel the callback.
					_cb = cb;
					_inProgress = true;

					ExecutorHelper.executeNow(job);
				}
			}

			// Recorded before getSourceBlock clears _spare, so the block can be returned to the
			// pool it came from.
			boolean fromSpare = _spare != null;

			byte[] src;
			try {
				src = getSourceBlock();

			} catch (InterruptedException e) {
				// Restore the interrupt flag and stop reading
				Thread.currentThread().interrupt();
				break;
			}

			// A zero-length marker ends the batch, and the next pass either starts a new batch or
			// reports the stored error or EOF.
			if (src.length == 0) {
				// Marker (this could also be an error)
				_inProgress = false;
				continue;
			}

			int bytesCopied;

			if (src.length <= dstRemainingBytes) {
				// Consume entire buffer
				bytesCopied = src.length;
				System.arraycopy(src, 0, b, dstPos, bytesCopied);
			} else {
				// Consume whatever fits, keep spare
				bytesCopied = dstRemainingBytes;
				System.arraycopy(src, 0, b, dstPos, bytesCopied);

				int numBytesToKeep = src.length - bytesCopied;

				byte[] spare = getByteArrayOfSize(numBytesToKeep);
				System.arraycopy(src, bytesCopied, spare, 0, numBytesToKeep);

				_spare = spare;
			}

			// Update...
			dstPos += bytesCopied;
			dstRemainingBytes -= bytesCopied;
			nextOffsetToReadFrom += bytesCopied;

			// The spare copy is taken first, so the source block can go back to its pool here.
			recycleByteArray(src, fromSpare);

			if (dstRemainingBytes <= 0) {
				break;
			}
		}

		if (dstPos == off && len > 0) {
			// interrupted before any byte was copied
			throw new InterruptedIOException("Read interrupted");
		}
		// If the thread is interrupted after some bytes were copied, the partial count is returned
		// instead of an exception.
		return dstPos - off;
	}

	@Override
	public synchronized void close() throws IOException {

		if (_withDebugCloseStack && _debugCloseStackExc == null) {
			_debugCloseStackExc =
					new RuntimeException("Closing input stream at: " + System.currentTimeMillis() + " details: " + this + " called from:");
		}

		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "Close read operation of object: " + _objectId);
		}

		// Repeat calls return here, after the debug stack has been recorded.
		if (_closed) {
			return;
		}

		// A non-null callback means a batch was started, so its remaining replies are drained
		// before the callback is cancelled.
		if (_cb != null) {
			try {
				drain();

			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();

			} catch (IOException e) {
				// Whatever this is, we still dispose the stream...
				_logger.log(Level.WARNING, "Failure on drain, now: " + System.currentTimeMillis() + ", msg: " + e.getMessage(),
						_exc);
			}

			disposeCallback();
		}

		//  If someone access the stream AFTER close has been called...
		setException(new RuntimeException("Stream closed by the user at: " + System.currentTimeMillis()));

		// The queue is emptied after the close error is stored, so a later read that has no batch
		// in progress throws that error.
		clearQueueIfSupported();

		// The digest covers every block the callbacks passed to the calculator.
		CloseWithDigestCmd cmd = CommandFactory.newCloseWithDigest(_objectId, _txId.value, _dc.digest(), _cookie.value, _node);

		_ce.executePartial(cmd, _permit);

		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "Read operation of object closed: " + _objectId);
		}

		_closed = true;
	}

	private void setupNewQueue() {
		_queue = new LinkedBlockingQueue<>();
	}

	/**
	 * Discards blocks until the running batch's marker arrives, waiting up to 5 seconds per poll,
	 * and throws an IOException on timeout.
	 */
	private void drain() throws InterruptedException, IOException {

		while (_inProgress) {

			byte[] b = _queue.poll(5, TimeUnit.SECONDS);

			if (b == null) {
				throw new IOException("Timeout on draining data. " + toString(), _exc);

			} else if (b.length == 0) {
				// marker
				_inProgress = false;
				break;
			}
		}
	}

	@Override
	public synchronized void cancel() throws IOException {

		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "Cancel reading of object: " + _objectId);
		}

		if (_closed) {
			return;
		}

		disposeCallback();

		setException(new IOException("Operation cancelled by the user at: " + System.currentTimeMillis()));

		// Try to clear the queue
		clearQueueIfSupported();

		Command cmd = new CancelStreamCmd(_objectId, _txId.value, _cookie.value);

		_ce.executePartial(cmd, _permit);

		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "Reading of object cancelled: " + _objectId);
		}

		_closed = true;
	}

	@Override
	long get_transactionId() {
		return _txId.value;
	}

	private void disposeCallback() {
		if (_cb != null) {
			// Cancelling sets rejectPackets, so any later reply for that batch is ignored.
			_cb.cancel();
		}
		_cb = null;
	}

	private AsyncReadCallback newCallback(long offset) {
		return new AsyncReadCallback(offset, _queue);
	}

	private Runnable newReadJob(long offset, AsyncReadCallback cb) {
		return new AsyncReadJob(offset, cb);
	}

	/**
	 * Prefers the spare block, otherwise waits up to 15 seconds on the queue. A timeout throws an
	 * IOException whose cause is the last stored error.
	 */
	private byte[] getSourceBlock() throws InterruptedException, IOException {

		byte[] src;

		if (_spare == null) {
			src = _queue.poll(TIMEOUT_QUEUE_POLL_SECS, TimeUnit.SECONDS);

		} else {
			src = _spare;
			_spare = null;
		}

		if (src == null) {
			// Timeout...
			if (_withDebugCloseStack) {
				logIfAlreadyClosed();
			}

			IOException ioe = new IOException("Could not read, timeout on waiting for data. Now: " + System.currentTimeMillis() +
					", " + this, _exc);
			_logger.log(Level.WARNING, "Exception ", ioe);
			throw ioe;
		}
		return src;
	}

	/**
	 * Lengths of exactly 65536 or 131072 come from the shared buffer manager and must match
	 * exactly. Any other length gets a new array.
	 */
	private static byte[] getByteArrayOfSize(int len) {

		byte[] spare;

		// For pre-sized buffers we draw from our pool
		if (len == 65536 || len == 131072) {
			spare = BufferManagerFactory.getUniversalStatic().takeAtLeast(len);

			if (spare.length != len) {
				throw new IllegalStateException("Programmer's error. Byte array should have length: " + len + " but have: " +
						spare.length);
			}
		} else {
			spare = new byte[len];
		}

		return spare;
	}

	private static void recycleByteArray(byte[] bytes, boolean wasSpare) {

		if (wasSpare) {
			// Was drawn from buffer manager
			BufferManagerFactory.getUniversalStatic().give(bytes);

		} else {
			// Block came from the RPC byte array pool
			ByteArrayPoolManager.returnBlock(bytes);
		}
	}

	/**
	 * Maps the exception to an error code: OncRpcException gives MXSERR_BADTRANSMISSION, a
	 * TaggedIOException is kept as is, another IOException gives MXSERR_CONNECTIONBROKEN, and
	 * anything else gives MXSERR_CLIENT. It is called from both the reader and the callback
	 * thread.
	 */
	private void setException(Exception e) {

		TaggedIOException tio = null;
		int error = 0;

		if (e instanceof OncRpcException) {
			error = MxsErrors.MXSERR_BADTRANSMISSION;

		} else if (e instanceof TaggedIOException) {
			tio = (TaggedIOException) e;

		} else if (e instanceof IOException) {
			error = MxsErrors.MXSERR_CONNECTIONBROKEN;

		} else {
			error = MxsErrors.MXSERR_CLIENT;
		}

		// Always replace...
		if (tio != null) {
			_exc = tio;
		} else {
			_exc = new TaggedIOException(error, e);
		}
	}

	private void logIfAlreadyClosed() {

		if (_debugCloseStackExc != null) {
			_logger.log(Level.WARNING, "Access on closed stream, internal state: " + this, _debugCloseStackExc);
		}
	}

	private void clearQueueIfSupported() {
		try {
			_queue.clear();
		} catch (UnsupportedOperationException e) {
			//ignore
		}
	}

	@Override
	public String toString() {

		return super.toString() +
				" [txId=" + _txId +
				" objectId=" + _objectId +
				", _bytesPerBatch=" + _bytesPerBatch +
				", _params=" + _params +
				", _dc=" + _dc +
				", initOffset=" + _initOffset +
				", offset=" + _currentOffset +
				", eofReceived=" + _eofReceived +
				", inProgress=" + _inProgress +
				", _closed=" + _closed +
				", node=" + _node +
				", permit=" + _permit +
				", _rpcclient=" + _rpcclient +
				", _arpcclient=" + _arpcclient +
				"]";
	}

	/**
	 * Handles the replies of one batch. Packet ids must run consecutively from 0. Each payload
	 * updates the digest and is queued, and the batch is sealed with a marker on EOF, on an error,
	 * on a packet id mismatch, or once the batch size is reached.
	 */
	private class AsyncReadCallback extends RpcCallback<resMxsPacket> {

		private long expectedPacket;
		private int receivedBytes;
		/**
		 * Volatile because cancel sets it from the reader while replies arrive on another thread.
		 */
		private volatile boolean rejectPackets;
		private long currentOffset;

		private final BlockingQueue<byte[]> outputQueue;

		AsyncReadCallback(long offset, BlockingQueue<byte[]> outputQueue) {
			currentOffset = offset;
			this.outputQueue = outputQueue;
		}

		@Override
		public void onReply(resMxsPacket result) {

			if (rejectPackets) {
				if (_logger.isLoggable(Level.FINE)) {
					_logger.log(Level.FINE, "Async read already cancelled, oid: " + _objectId + ", at offset: " + currentOffset);
				}
				return;
			}

			long packetId = result.packetId.value;

			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("Got packet: " + packetId + " with bytes: " + result.value.value.length);
			}

			// For example, expecting packet 3 but getting 4 seals the batch with an
			// MXSERR_BADTRANSMISSION error.
			if (packetId != expectedPacket) {
				// there was a transmission error
				if (_logger.isLoggable(Level.WARNING)) {
					_logger.warning("Transmission error on reading object: " + _objectId + ", current offset: " + currentOffset +
							". Expected packet: " + expectedPacket + " but got: " + packetId);
				}

				TaggedIOException exc = new TaggedIOException("Transmission error on reading object: " + _objectId +
						", current offset: " + currentOffset + ". Expected packet: "
						+ expectedPacket + " but got: " + packetId, MxsErrors.MXSERR_BADTRANSMISSION);

				markCompletedWithException(exc);

				return;
			}

			expectedPacket++;

			boolean withEOF = false;

			int err = result.error.value.value;

			if (err != 0) {

				if (err == MxsErrors.MXSERR_EOF) {
					// EOF is not treated as a failure, so the data carried by this packet is still
					// delivered below.
					withEOF = true;

				} else {

					if (_logger.isLoggable(Level.FINE)) {
						_logger.log(Level.FINE, "Got error: " + err);
					}

					markCompletedWithException(new TaggedIOException(err));
					return;
				}
			}

			byte[] data = result.value.value;

			int dataLen = data.length;

			// Update the digest calculator...
			if (dataLen > 0) {

				// The offset is passed along so the calculator knows where these bytes sit in the
				// object.
				_dc.update(currentOffset, data, 0 /* off */, dataLen);

				addToQueue(data);

				currentOffset += dataLen;
				receivedBytes += dataLen;
			}

			if (withEOF) {
				// An EOF arrived, it will be attached to the (last) packet received when
				// running through the queue and doing a read...
				_eofReceived = true;
			}

			// With a 131072-byte batch and 65536-byte packets, the batch completes after the
			// second packet.
			if (withEOF || receivedBytes >= _bytesPerBatch) {
				markCompleted();
			}
		}

		public void onFailure(OncRpcException e) {

			_logger.log(Level.FINE, "Callback got exception", e);

			markCompletedWithException(e);
		}

		@Override
		public void cancel() {

			rejectPackets = true;

			super.cancel();
		}

		public boolean isBatchCallback() {
			return true;
		}

		private void markCompleted() {
			try {
				sealCallback();

			} finally {
				// The marker is added in a finally block so the waiting reader wakes even if
				// sealing throws.
				addMarkerToQueue();
			}
		}

		private void markCompletedWithException(Exception e) {
			try {
				sealCallback();

			} finally {
				// The error is stored before the marker is queued, so a reader that takes the
				// marker finds the error when it checks.
				setException(e);
				addMarkerToQueue();
			}
		}

		private void sealCallback() {
			rejectPackets = true;
			closeBatch();
		}

		private void addMarkerToQueue() {
			addToQueue(new byte[0]);
		}

		private void addToQueue(byte[] data) {
			outputQueue.add(data);
		}
	}

	/**
	 * Issues one asynchronous read for a batch at its offset, using the batch size and the cookie.
	 * Replies go to the callback, and if the call itself throws, the error is stored and a marker
	 * is queued so the reader stops waiting.
	 */
	private class AsyncReadJob implements Runnable {

		private final long offset;
		private final AsyncReadCallback callback;

		AsyncReadJob(long offset, AsyncReadCallback callback) {

			this.offset = offset;
			this.callback = callback;

			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("New AsyncReadJob created, offset: " + offset);
			}
		}

		@Override
		public void run() {

			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("AsyncReadJob started for tx: " + _txId + " and offset: " + offset + ", numBytes: " +
						_mxsNumBytes.value);
			}

			try {
				_arpcclient.rpcAReadAt_2(_txId, new mxsInt64(offset), _mxsNumBytes, _cookie, callback);

			} catch (Exception e) {
				_logger.log(Level.WARNING, "ARead: Exception ", e);
				setException(e);

				// Add a marker to let others now that we are ... dead
				_queue.add(new byte[0]);

			} finally {

				if (_logger.isLoggable(Level.FINE)) {
					_logger.fine("AsyncReadJob finished for tx: " + _txId + " and offset: " + offset);
				}
			}
		}
	}
}
