package com.om.mxs.client.rao;

import java.io.IOException;

/**
 * Asynchronous random read/write driver of an object (arpc protocol only).
 * Reads return the object block by block; writes name their offset.
 */
public interface AsyncRWDriver extends AsyncReadWriteHandler {

    /**
     * Gets the next block read from the given offset, starting a read there
     * unless one is already in progress at that offset.
     *
     * @param offset offset of the block wanted
     * @return the block; at the end of the object a block of zero length
     */
    Block enqueueReadAndGetNext(long offset) throws IOException;

    /**
     * Writes bytes at the given offset
     *
     * @return number of bytes written
     */
    int write(long offset, byte[] b, int off, int len) throws IOException;

    /** Truncates or extends the object */
    void truncate(long length) throws IOException;

    /**
     * Flushes the writes made so far. The transaction stays open, and close() is what commits the
     * data.
     */
    void flush() throws IOException;

    /** Closes the transaction, committing written data */
    void close() throws IOException;

    /** @return the object's id; for a new object, the id given by the server on close */
    String getObjectId();
}
