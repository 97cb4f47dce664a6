/*
 * Streams byte chunks to the server as numbered packets over RPC without waiting for a reply to
 * each one, and confirms delivery only on close. Each write stores the chunk in a bounded packet
 * cache (64 entries by default) and sends it at once. Close then polls the write status and
 * resends from the cache whatever packet the server asks for, until the server acknowledges the
 * packet after the last one sent. Every send updates _lastSentPacketId and _sentInBatch, and each
 * status query reports them. All failures surface as TaggedIOException carrying an error code.
 */
package com.om.mxs.client;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsPacket;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.stubs.resMxsAWriteStatus;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

class OneWaySender {
    private static final Logger _logger = Logger.getLogger(OneWaySender.class.getName());

    /**
     * Busy replies tolerated per close: because _retry is checked before it is incremented, four
     * busy replies are retried and a fifth fails.
     */
    private static final int MAX_RETRIES = 4;
    /**
     * Pause in milliseconds between status polls after a reply that is not a final
     * acknowledgement.
     */
    private static final int RETRY_EVERY_MS = 4000;

    private final mxsrpcClient _rpcclient;
    private final mxsInt64 _transId;
    private final mxsBytes _cookie;
    private final int _cacheSize;

    private final PacketCache _cache;

    /**
     * -1 means nothing has been sent yet, so a sender with no writes expects the server to request
     * packet 0.
     */
    private long _lastSentPacketId = -1;
    /**
     * Counts packets sent since the last status query; it is reported to the server and cleared
     * after every query, including a failed one.
     */
    private int _sentInBatch = 0;
    private int _retry;
    /**
     * Highest packet id the server has asked to have resent; a later request for a lower id is
     * treated as a broken transaction.
     */
    private long _lastRequested = -1;

    private boolean _closed;

    OneWaySender(mxsrpcClient rpcclient, long transId, mxsBytes cookie) {
        this(64, rpcclient, transId, cookie);
    }

    private OneWaySender(int cacheSize, mxsrpcClient rpcclient, long transId, mxsBytes cookie) {
        _cacheSize = cacheSize;
        _rpcclient = rpcclient;
        _transId = new mxsInt64(transId);
        _cookie = cookie;
        _cache = new PacketCache(_cacheSize);
    }

    /**
     * Keeping the packet in the cache lets checkStatusAndResend resend it later if the server asks
     * for it.
     */
    void write(byte[] b) throws IOException {
        mxsPacket packet = _cache.put(b);
        sendPacket(packet);
    }

    /**
     * Polls until the server confirms all packets, sleeping between attempts; an interrupt during
     * the sleep becomes an IOException with the InterruptedException as its cause.
     */
    private void checkStatusAndResendCont() throws IOException {
        // Each close starts with a fresh busy-retry budget.
        _retry = 0;

        while (!checkStatusAndResend()) {
            try {
                _logger.log(Level.WARNING, "Sender got false status for tx: " + _transId.value);
                Thread.sleep(RETRY_EVERY_MS);
            } catch (InterruptedException e) {
                IOException ex = new IOException("Operation interupted");
                ex.initCause(e);
                throw ex;
            }
        }
    }

    /**
     * Returns true only on a clean acknowledgement, and false after a busy reply (with or without
     * a resend) so the caller polls again; every other outcome throws.
     */
    private boolean checkStatusAndResend() throws IOException {
        boolean result = false;

        resMxsAWriteStatus serverStatus = getStatusFromTheServer();
        if (serverStatus == null || serverStatus.value == null) {
            String msg = "Invalid (null) response from the server";
            logAndThrow(msg, MxsErrors.MXSERR_BADTRANSMISSION);
        }

        int error = serverStatus.value.error.value.value;

        if (error == 0) {
            // Example: after packets 0 to 9, _lastSentPacketId is 9, so only a request for 10
            // counts as complete; any other id with no error means the two sides disagree.
            if (serverStatus.value.requestPacketId.value == (_lastSentPacketId + 1)) // after the latest packet
            {
                result = true;
            } else {
                String msg = "Server requested for packet " + serverStatus.value.requestPacketId.value
                        + " with NO_ERROR. API was expecting reply with: " + (_lastSentPacketId + 1);
                logAndThrow(msg, MxsErrors.MXSERR_BADTRANSMISSION);
            }
        } else {
            _logger.log(Level.WARNING, "Error from the server: " + error);
            if (error == MxsErrors.MXSERR_SERVERBUSY) {
                _logger.log(Level.WARNING, "Server busy error: " + error);
                if (_retry >= MAX_RETRIES) {
                    String msg = "Write operation failed. Maximum number of retries exceeded: " + _retry;
                    logAndThrow(msg, MxsErrors.MXSERR_BADTRANSMISSION);
                }

                _retry++;

                // A reqId of -1 means busy with nothing to resend, so the loop just waits and asks
                // again.
                long reqId = serverStatus.value.requestPacketId.value;
                if (reqId != -1) {
                    _logger.log(Level.FINE, "Requested to resend from packet: " + reqId);

                    if (reqId < _lastRequested) {
                        String msg = "Transaction " + _transId.value + " broken. Server asked for old packet: " + reqId
                                + ". Expected at least: " + _lastRequested;
                        logAndThrow(msg, MxsErrors.MXSERR_BADTRANSMISSION);
                    }

                    mxsPacket packet = _cache.get(reqId);
                    if (packet == null) {
                        String msg = "Transaction " + _transId.value + " broken. Could not find requested packet: " + reqId;
                        logAndThrow(msg, MxsErrors.MXSERR_BADTRANSMISSION);
                    }

                    // Resends the requested packet first, then each packet the cache's no-argument
                    // get returns until it returns null.
                    _lastRequested = reqId;
                    sendPacket(packet);

                    while ((packet = _cache.get()) != null) {
                        sendPacket(packet);
                    }

                    result = false;
                }
            } else if (error == MxsErrors.MXSERR_INVALIDUSER) {
                // Throws without logging, unlike the other failure paths.
                throwWrapped(error, "Reauthentication needed?", null);
            } else {
                String msg = "Unexpected error on the server on status check: " + error;
                logAndThrow(msg, MxsErrors.MXSERR_BADTRANSMISSION);
            }
        }

        if (result) {
            _retry = 0;
        }

        return result;
    }

    private void sendPacket(mxsPacket packet) throws IOException {
        try {
            _rpcclient.rpcAWrite_2(_transId, packet, _cookie);
            // Updated only after the RPC returns, so a failed send is not counted.
            _lastSentPacketId = packet.packetId.value;
            _sentInBatch++;
        } catch (OncRpcException e) {
            String msg = "Exception during write operation: " + e.getMessage();
            logAndThrow(msg, e, MxsErrors.MXSERR_CONNECTIONBROKEN);
        }
    }

    private resMxsAWriteStatus getStatusFromTheServer() throws IOException {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "Checking AWrite status: transactionId = " + _transId.value + ", expectedPackets "
                    + _cache._writePos + ", packetId last sent " + _lastSentPacketId);
        }

        resMxsAWriteStatus result = null;
        try {
            // Passes the number of packets sent since the last query and the id of the last one,
            // so the server can say which packet it wants next.
            result = _rpcclient.rpcAWriteStatus_2(_transId, new mxsInt64(_sentInBatch), new mxsInt64(_lastSentPacketId), _cookie);
            if (result == null) {
                String msg = "AWriteStatus returned null";
                _logger.log(Level.WARNING, msg);
                throw new IOException(msg);
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.FINE, "Got response, requested packetId: " + result.value.requestPacketId.value + ", error: " + result.value.error.value.value);
            }
        } catch (OncRpcException e) {
            String msg = "OncRpcException on checking write status operation";
            logAndThrow(msg, e, MxsErrors.MXSERR_CONNECTIONBROKEN);
        } finally {
            // Placed in finally so the batch count restarts even when the query throws.
            _sentInBatch = 0;
        }
        return result;
    }

    /**
     * Returns at once after a successful close; if the status loop throws, _closed stays false and
     * a later close polls again.
     */
    void close() throws IOException {
        if (_closed) {
            return;
        }

        checkStatusAndResendCont();
        _closed = true;
    }

    private static void logAndThrow(String msg, int errorCode) throws TaggedIOException {
        logAndThrow(msg, null, errorCode);
    }

    /**
     * Logs at WARNING with the cause before throwing; both overloads end in throwWrapped.
     */
    private static void logAndThrow(String msg, Exception cause, int errorCode) throws TaggedIOException {
        _logger.log(Level.WARNING, "Got exception during call, errorCode: " + errorCode + ", msg: " + msg, cause);

        throwWrapped(errorCode, msg, cause);
    }

    private static void throwWrapped(int errorCode, String msg, Exception cause) throws TaggedIOException {
        TaggedIOException ex = new TaggedIOException(msg, errorCode);
        if (cause != null) {
            ex.initCause(cause);
        }
        throw ex;
    }
}
