package com.om.mxs.client.rao;

/**
 * Handle to an asynchronous read/write transaction (returned by
 * Client.getAsyncReadWriteHandler). The handle is an {@link AsyncRWDriver}.
 */
public interface AsyncReadWriteHandler {
}
