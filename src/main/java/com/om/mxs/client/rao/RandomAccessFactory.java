package com.om.mxs.client.rao;

import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.utils.Params;

import java.io.IOException;

/**
 * Builds the drivers and positional random access objects on a transaction
 * opened with OpenRaoExtCmd.
 */
public class RandomAccessFactory {

    private RandomAccessFactory() {
    }

    /**
     * Asynchronous read/write driver (arpc only)
     *
     * @param blocks number of blocks asked for by one batch read
     */
    public static AsyncRWDriver getAsyncReadDriver(mxsrpcClient client, CommandExecutor executor, String objectId,
            long txId, Params params, WorkPermit permit, byte[] cookie, WorkNode node, int blocks) throws IOException {
        return new AsyncReadWriteDriver(client, executor, objectId, txId, permit, cookie, params.get("digest"), node, blocks);
    }

    /**
     * Asynchronous read/write handler (arpc only): the same driver as
     * {@link #getAsyncReadDriver}
     */
    public static AsyncReadWriteHandler getAsyncReadWriteHandler(mxsrpcClient client, CommandExecutor executor,
            String objectId, long txId, Params params, WorkPermit permit, byte[] cookie, WorkNode node, int blocks)
            throws IOException {
        return getAsyncReadDriver(client, executor, objectId, txId, params, permit, cookie, node, blocks);
    }

    /**
     * Positional random access object (any protocol)
     */
    public static RandomAccessObjectWithOffsets getRandomAccessObjectWithOffsets(mxsrpcClient client,
            CommandExecutor executor, String objectId, long txId, Params params, WorkPermit permit, byte[] cookie,
            WorkNode node) {
        return new RandomAccessObjectWithOffsetsBasic(client, objectId, txId, params, permit, cookie, executor, node);
    }
}
