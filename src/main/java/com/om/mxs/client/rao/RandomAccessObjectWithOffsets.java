package com.om.mxs.client.rao;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Positional random access to an object on an open read or read/write
 * transaction: every read and write names its offset.
 */
public interface RandomAccessObjectWithOffsets {

    /** Cancels the transaction: written data is discarded */
    void cancel() throws IOException;

    /** Closes the transaction, committing written data */
    void close() throws IOException;

    void flush() throws IOException;

    /** @return number of bytes read, or -1 if the offset is at or beyond the end of the object */
    int read(long offset, byte[] b) throws IOException;

    /** @return number of bytes read, or -1 if the offset is at or beyond the end of the object */
    int read(long offset, byte[] b, int off, int len) throws IOException;

    /** Reads into the remaining space of the buffer; @return number of bytes read, or -1 at the end of the object */
    int read(long offset, ByteBuffer bb) throws IOException;

    /** Truncates or extends the object */
    void setLength(long length) throws IOException;

    void write(long offset, byte[] b) throws IOException;

    void write(long offset, byte[] b, int off, int len) throws IOException;

    /** Writes all remaining bytes of the buffer */
    void write(long offset, ByteBuffer bb) throws IOException;

    /** @return the object's id; for a new object, the id given by the server on close */
    String getObjectId();
}
