package com.om.mxs.client.rao;

import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.utils.Params;

import java.io.IOException;

/**
 * Builds the random access object on a transaction opened with OpenRaoExtCmd:
 * asynchronous (arpc) or synchronous (rpc, srpc).
 */
public class RandomAccessObjectFactory {

    private RandomAccessObjectFactory() {
    }

    /**
     * Random access object reading with batch reads and writing one-way
     *
     * @param bytesPerCall bytes asked for by one batch read
     */
    public static RandomAccessObject getRandomAccessObjectAsync(String objectId, long txId, int bytesPerCall,
            Params params, mxsrpcClient worker, WorkPermit permit, mxsBytes cookie, CommandExecutor ce,
            WorkNode node) {
        try {
            return new RandomAccessObjectAsyncImpl(objectId, bytesPerCall, txId, params, worker, permit, cookie, ce, node);
        } catch (IOException e) {
            throw new RuntimeException("Could not create random access object, oid: " + objectId + ", txid: " + txId, e);
        }
    }

    /**
     * Random access object reading with one request per block
     */
    public static RandomAccessObject getRandomAccessObjectSync(String objectId, long txId, Params params,
            mxsrpcClient worker, WorkPermit permit, byte[] cookie, CommandExecutor ce, WorkNode node) {
        return new RandomAccessObjectSyncImpl(
                new RandomAccessObjectWithOffsetsBasic(worker, objectId, txId, params, permit, cookie, ce, node));
    }
}
