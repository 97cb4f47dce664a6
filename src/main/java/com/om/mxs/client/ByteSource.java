package com.om.mxs.client;

/**
 * Source of the content of a new object ({@link Client#createObject(ByteSource)}): the client asks for the next
 * operation and, while it is 1, takes the next block of bytes.
 */
public interface ByteSource {

    /**
     * @return 1 when a block is available through {@link #next()}, -1 to abort the creation, anything else to commit
     *         the object. Asking again without taking a block gives the same answer.
     */
    int nextOperation();

    /** @return the next block of the content */
    byte[] next();
}
