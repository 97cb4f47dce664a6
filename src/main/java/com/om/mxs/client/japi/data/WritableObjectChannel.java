/*
 * Exposes an object output stream as a write-only byte channel that creates an object or appends
 * to it: write hands every remaining byte of the buffer to the stream in one call, read always
 * fails, and close closes the stream once and only then asks it for the object id to give the
 * listener.
 */
package com.om.mxs.client.japi.data;

import com.om.mxs.client.ObjectOutputStream;
import com.om.mxs.client.japi.MxsByteChannel;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Write-only channel over an object output stream that creates an object or appends to it;
 * once closed, the listener gets the object id.
 */
public class WritableObjectChannel implements MxsByteChannel
{
    private final AtomicBoolean _open = new AtomicBoolean(true);
    private final ObjectOutputStream _out;
    private final ObjectEventNotifier.ObjectEventListener _listener;

    public WritableObjectChannel(ObjectOutputStream out, ObjectEventNotifier.ObjectEventListener listener)
    {
        _out = out;
        _listener = listener;
    }

    @Override
    public int read(ByteBuffer dst) throws IOException
    {
        // this is a write-only channel
        throw new IOException("Invalid operation on write-only channel");
    }

    @Override
    public int write(ByteBuffer src) throws IOException
    {
        try
        {
            checkStreamStatus();
            int numBytes = src.remaining();
            // Heap buffers are written straight from the backing array; setting the position to
            // the limit afterwards marks all bytes consumed, since the array write leaves the
            // position unmoved.
            if (src.hasArray())
            {
                _out.write(src.array(), src.arrayOffset() + src.position(), numBytes);
                src.position(src.limit());
            }
            else
            {
                byte[] buf = new byte[numBytes];
                src.get(buf);
                _out.write(buf, 0, numBytes);
            }
            return numBytes;
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e);
        }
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
            // compareAndSet lets only the first close reach the stream and the listener; if the
            // stream's close throws, the channel stays closed and the listener is never told.
            if (_open.compareAndSet(true, false))
            {
                _out.close();
                if (_listener != null)
                {
                    _listener.objectCreated(_out.getObjectId());
                }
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
