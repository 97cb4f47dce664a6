package com.om.mxs.client;

/**
 * Sink of the content of an object ({@link Client#importObject(String, long, ByteSync)}): the client asks how many
 * bytes are wanted next and hands over what it read.
 */
public interface ByteSync {

    /** @return the size of the next block wanted; 0 (or less) stops the import, -1 aborts it */
    int next();

    /** Takes the bytes b[off, off+len) read from the object. */
    void setNext(byte[] b, int off, int len);
}
