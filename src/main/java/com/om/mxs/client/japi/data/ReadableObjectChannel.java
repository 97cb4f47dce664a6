/*
 * Exposes an object input stream as a read-only byte channel: read copies stream bytes into the
 * buffer, write always fails, and close closes the stream. The AtomicBoolean flag lets only the
 * first of several close calls reach the stream; after that, read fails with "Stream closed".
 */
package com.om.mxs.client.japi.data;

import com.om.mxs.client.ObjectInputStream;
import com.om.mxs.client.japi.MxsByteChannel;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Read-only channel over an object input stream.
 */
public class ReadableObjectChannel implements MxsByteChannel
{
    private final AtomicBoolean _open = new AtomicBoolean(true);
    private final ObjectInputStream _in;

    public ReadableObjectChannel(ObjectInputStream in)
    {
        _in = in;
    }

    @Override
    public int read(ByteBuffer dst) throws IOException
    {
        try
        {
            checkStreamStatus();
            // A buffer with no room returns 0 without calling the stream, so only the stream's -1
            // marks the end of data.
            if (dst.remaining() == 0)
            {
                return 0;
            }
            // Heap buffers are filled in place at arrayOffset()+position(), e.g. a slice with
            // offset 10 and position 5 fills from index 15; the position is then moved by hand,
            // since writing to the array leaves it alone.
            if (dst.hasArray())
            {
                int numRead = _in.read(dst.array(), dst.arrayOffset() + dst.position(), dst.remaining());
                if (numRead > 0)
                {
                    dst.position(dst.position() + numRead);
                }
                return numRead;
            }
            // A direct buffer has no array, so bytes go through a temporary array of the remaining
            // size; a -1 from the stream is returned unchanged.
            byte[] buf = new byte[dst.remaining()];
            int numRead = _in.read(buf, 0, buf.length);
            if (numRead > 0)
            {
                dst.put(buf, 0, numRead);
            }
            return numRead;
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    public int write(ByteBuffer src) throws IOException
    {
        // this is a read-only channel
        throw new IOException("Invalid operation on read-only channel");
    }

    @Override
    public boolean isOpen()
    {
        return _open.get();
    }

    @Override
    public void close() throws IOException
    {
        try
        {
            if (_open.compareAndSet(true, false))
            {
                _in.close();
            }
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e);
        }
    }

    private void checkStreamStatus() throws IOException
    {
        if (!isOpen())
        {
            throw new IOException("Stream closed");
        }
    }
}
