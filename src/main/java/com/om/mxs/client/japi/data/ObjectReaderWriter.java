package com.om.mxs.client.japi.data;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads and writes the data of an object at given positions (used by {@link SeekableObjectChannel}).
 */
interface ObjectReaderWriter
{
    /** @return the length of the object's data, with the changes made through this instance */
    long length() throws IOException;

    void truncate(long size) throws IOException;

    /** @return the number of bytes read into dst, or -1 at the end of the data */
    int read(ByteBuffer dst, long position) throws IOException;

    /** Writes all the remaining bytes of src. */
    void write(ByteBuffer src, long position) throws IOException;

    /** Keeps the changes. */
    void close() throws IOException;

    /** Drops the changes. */
    void cancel() throws IOException;
}
