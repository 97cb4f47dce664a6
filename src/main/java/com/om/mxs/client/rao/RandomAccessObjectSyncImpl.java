/*
 * Keeps a current position over a RandomAccessObjectWithOffsets to give file-pointer style access.
 * Each read or write passes _pos to the delegate as the explicit offset, then moves _pos forward
 * by the amount transferred. seek only replaces _pos, so nothing is sent until the next read or
 * write. The first completed cancel or close sets _closed, after which reads, writes and setLength
 * throw; flush, seek, getPos and getObjectId still go through.
 */
package com.om.mxs.client.rao;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Random access object for the synchronous protocols (rpc, srpc): a file
 * pointer over a {@link RandomAccessObjectWithOffsets}, which reads with one
 * request per block and writes one-way.
 */
class RandomAccessObjectSyncImpl implements RandomAccessObject
{
    private static final Logger _logger = Logger.getLogger(RandomAccessObjectSyncImpl.class.getName());

    private final RandomAccessObjectWithOffsets _rao;

    /** position of the next read or write */
    private long _pos = 0;
    /**
     * Becomes true only after the delegate's cancel or close returns; if that call throws, the
     * flag stays false and the call can be repeated.
     */
    private boolean _closed = false;

    RandomAccessObjectSyncImpl(RandomAccessObjectWithOffsets rao)
    {
        _rao = rao;
    }

    @Override
    public void cancel() throws IOException
    {
        // if already closed, should not cancel again
        if (_closed) {
            return;
        }
        _rao.cancel();
        _closed = true;
    }

    @Override
    public void close() throws IOException
    {
        // if already closed, should not close again
        if (_closed) {
            return;
        }
        _rao.close();
        _closed = true;
    }

    @Override
    public void flush() throws IOException
    {
        _rao.flush();
    }

    @Override
    public void seek(long offset) throws IOException
    {
        if (_logger.isLoggable(Level.FINE)) _logger.fine("Seek to position " + offset + ", object: " + _rao.getObjectId());
        // Positions past the end of the object are accepted here; only negative ones are refused,
        // with a TaggedIOException carrying MXSERR_INVALIDPARAMETER as the cause.
        if (offset < 0) {
            throw new IOException("Seek to negative offset not possible: " + offset, new TaggedIOException(MxsErrors.MXSERR_INVALIDPARAMETER));
        }
        _pos = offset;
    }

    @Override
    public long getPos()
    {
        return _pos;
    }

    @Override
    public int read() throws IOException
    {
        byte[] bytes = new byte[1];
        if (read(bytes, 0, 1) == -1) {
            return -1;
        }
        // Masking maps the signed byte to 0..255, so a stored 0xFF returns 255 rather than the -1
        // end marker.
        return bytes[0] & 0xFF;
    }

    @Override
    public int read(byte[] b) throws IOException
    {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        checkStreamStatus();
        int res = _rao.read(_pos, b, off, len);
        // At the end (-1) or on a zero count the position stays where it is; reading 40 bytes at
        // position 100 moves it to 140.
        if (res > 0) {
            _pos += res;
        }
        return res;
    }

    @Override
    public int read(ByteBuffer bb) throws IOException
    {
        checkStreamStatus();
        int res = _rao.read(_pos, bb);
        if (res > 0) {
            _pos += res;
        }
        return res;
    }

    @Override
    public void setLength(long length) throws IOException
    {
        checkStreamStatus();
        _rao.setLength(length);
    }

    @Override
    public void write(int b) throws IOException
    {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b) throws IOException
    {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        checkStreamStatus();
        _rao.write(_pos, b, off, len);
        // The delegate's write returns no count, so the position moves by the whole len: writing 5
        // bytes at position 10 leaves it at 15.
        _pos += len;
    }

    @Override
    public String getObjectId()
    {
        return _rao.getObjectId();
    }

    private void checkStreamStatus() throws IOException
    {
        if (_closed) {
            throw new IOException("Stream closed");
        }
    }
}
