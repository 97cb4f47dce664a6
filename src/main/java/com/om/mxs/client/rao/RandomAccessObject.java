package com.om.mxs.client.rao;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Random access to an object on an open read or read/write transaction, with a
 * file pointer moved by seek, read and write (like java.io.RandomAccessFile).
 */
public interface RandomAccessObject {

    /** Cancels the transaction: written data is discarded */
    void cancel() throws IOException;

    /** Closes the transaction, committing written data */
    void close() throws IOException;

    void flush() throws IOException;

    /** Sets the file pointer for the next read or write */
    void seek(long offset) throws IOException;

    /** @return the file pointer */
    long getPos();

    /** @return the byte read, or -1 at the end of the object */
    int read() throws IOException;

    /** @return number of bytes read, or -1 at the end of the object */
    int read(byte[] b) throws IOException;

    /** @return number of bytes read, or -1 at the end of the object */
    int read(byte[] b, int off, int len) throws IOException;

    /** Reads into the remaining space of the buffer; @return number of bytes read, or -1 at the end of the object */
    int read(ByteBuffer bb) throws IOException;

    /** Truncates or extends the object */
    void setLength(long length) throws IOException;

    void write(int b) throws IOException;

    void write(byte[] b) throws IOException;

    void write(byte[] b, int off, int len) throws IOException;

    /** @return the object's id; for a new object, the id given by the server on close */
    String getObjectId();
}
