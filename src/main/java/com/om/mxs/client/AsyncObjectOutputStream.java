/*
 * Writes an object's data to a node, using a OneWaySender for some mode values. Close first closes
 * the sender, then closes the base stream, or cancels it if the sender failed.
 */
package com.om.mxs.client;

import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.utils.ExceptionUtils;
import com.om.mxs.client.utils.Params;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AsyncObjectOutputStream extends InternalObjectOutputStream {

    private OneWaySender _sender;

    private final int _mode;

    public AsyncObjectOutputStream(String objectId,
                                   long offset,
                                   mxsrpcClient rpcClient,
                                   WorkPermit permit,
                                   long transactionId,
                                   int mode,
                                   Params params,
                                   CommandExecutor executor,
                                   WorkNode node) {

        super(
                objectId, offset,
                rpcClient,
                permit,
                transactionId,
                mode,
                params,
                executor,
                node);

        _mode = mode;
        // Only modes 1, 2, 4, 5, 7 and 8 get a sender; any other mode leaves it null.
        switch (_mode) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 7:
            case 8:
                _sender = new OneWaySender(rpcClient, transactionId, getCookie());
                break;
            default:
                _sender = null;
                break;
        }
    }

    @Override
    protected void send(byte[] b, int off, int len) throws IOException {

        // The sender is given a whole array, so a slice is copied into an exact-size array: off 10
        // and len 100 yields a new 100-byte array.
        if(off != 0 || len != b.length) {
            byte[] nb = new byte[len];

            System.arraycopy(b, off, nb, 0, len);

            b = nb;
        }

        _sender.write(b);
    }

    @Override
    protected void send(long offset, byte[] b, int off, int len) throws IOException {
        throw new RuntimeException("Operation not implemented");
    }

    @Override
    public synchronized void close() throws IOException {

        Exception toThrow = null;

        try {

            if (_sender != null) {
                _sender.close();
            }
        } catch (Exception e) {
            toThrow = e;
        }

        // Continue always!
        try {

            // The base stream is closed only if the sender closed without error; otherwise it is
            // cancelled.
            if (toThrow == null) {
                super.close();
            } else {
                super.cancel();
            }
        } catch (Exception e) {

            if (toThrow == null) {
                toThrow = e;
            } else {
                // Suppress, log here
                Logger.getLogger(AsyncObjectOutputStream.class.getName()).log(Level.WARNING, "Exception on closing output stream (will be logged here and suppressed due to previous exception)", e);
            }
        }

        // Only the first failure is rethrown, and any later one has already been logged.
        if (toThrow != null) {
            ExceptionUtils.checkAndRethrowAsUnexpected(toThrow);
        }
    }

    @Override
    public synchronized void cancel() throws IOException {
        // Dropping the sender means a later close skips it.
        _sender = null;
        super.cancel();
    }
}
