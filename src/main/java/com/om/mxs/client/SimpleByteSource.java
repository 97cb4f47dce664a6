package com.om.mxs.client;

/**
 * A source of a given number of zero bytes, handed out in blocks of a given size. With size 0 it is the empty
 * content.
 */
public class SimpleByteSource implements ByteSource {

    private final int _blockSize;
    private long _remaining;

    /**
     * @param size number of bytes of the content
     * @param blockSize size of the blocks handed out (the last one may be shorter)
     */
    public SimpleByteSource(int size, int blockSize) {
        _remaining = size;
        _blockSize = blockSize;
    }

    @Override
    public int nextOperation() {
        return _remaining > 0 ? 1 : 0;
    }

    @Override
    public byte[] next() {
        long len = _blockSize > 0 && _blockSize < _remaining ? _blockSize : _remaining;
        _remaining -= len;
        return new byte[(int) len];
    }
}
