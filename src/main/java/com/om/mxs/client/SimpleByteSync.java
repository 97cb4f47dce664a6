package com.om.mxs.client;

/**
 * A sink that takes up to a given number of bytes and drops them. With size 0 it wants nothing.
 */
public class SimpleByteSync implements ByteSync {

    private static final int BLOCK_SIZE = 64 * 1024;

    private long _remaining;

    /** @param size number of bytes wanted */
    public SimpleByteSync(int size) {
        _remaining = size;
    }

    @Override
    public int next() {
        return (int) Math.min(BLOCK_SIZE, _remaining);
    }

    @Override
    public void setNext(byte[] b, int off, int len) {
        _remaining -= len;
    }
}
