/*
 * Exposes a vault object as a read-write seekable byte channel. This class keeps the current
 * position and hands it, with each buffer, to an ObjectReaderWriterRao that does the positioned
 * I/O. Reads and writes advance the position by the bytes moved, so each call continues where the
 * last one stopped, while position(long) only moves the counter. Every operation except close,
 * cancel and isOpen first checks the open flag. Any IOException, including the closed-stream one,
 * goes through ExceptionUtils.wrap before leaving the channel.
 */
package com.om.mxs.client.japi.data;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.japi.SeekableByteChannel;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Implementation of SeekableByteChannel for ObjectReaderWriterRao 
 */
public class SeekableObjectChannel implements SeekableByteChannel
{
    /**
     * Offset of the next read or write. It starts at zero and lives here rather than in the
     * reader-writer, which receives it as an explicit argument on each call.
     */
    private final AtomicLong _position = new AtomicLong();
    /**
     * Cleared once by close or cancel and never set again, so a closed channel cannot be reopened.
     */
    private final AtomicBoolean _open = new AtomicBoolean(true);
    private final ObjectReaderWriter _rw;

    /**
     * Create a new seekable channel on the given item
     * @param vault the vault holding the object to access
     * @param objectId the ID of the object to get access to
     */
    public SeekableObjectChannel(Vault vault, String objectId, ObjectEventNotifier.ObjectEventListener listener) throws IOException
    {
        // Delegates with null attributes.
        this(vault, objectId, listener, null);
    }

    public SeekableObjectChannel(Vault vault, String objectId, ObjectEventNotifier.ObjectEventListener listener, Attribute[] attributes) throws IOException
    {
        try
        {
            _rw = new ObjectReaderWriterRao(vault, objectId, listener, attributes);
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    public long position() throws IOException
    {
        try
        {
            checkStreamStatus();
            return _position.get();
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    public SeekableByteChannel position(long newPosition) throws IOException
    {
        try
        {
            checkStreamStatus();
            // There is no range check here; the value is used as given by the next read or write.
            _position.set(newPosition);
            return this;
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    public long size() throws IOException
    {
        try
        {
            checkStreamStatus();
            return _rw.length();
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    public SeekableByteChannel truncate(long size) throws IOException
    {
        try
        {
            checkStreamStatus();
            _rw.truncate(size);
            return this;
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    public int read(ByteBuffer dst) throws IOException
    {
        try
        {
            checkStreamStatus();
            int numRead = _rw.read(dst, _position.get());
            // Only a positive count moves the position, so an end-of-data result such as -1, or a
            // zero-byte read, leaves it unchanged. For example, a 40-byte read at position 100
            // leaves the position at 140.
            if (numRead > 0)
            {
                _position.addAndGet(numRead);
            }
            return numRead;
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    public void close() throws IOException
    {
        try
        {
            // compareAndSet lets only the first of close or cancel reach the reader-writer; later
            // calls to either do nothing.
            if (_open.compareAndSet(true, false))
            {
                _rw.close();
            }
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
    public int write(ByteBuffer bb) throws IOException
    {
        try
        {
            checkStreamStatus();
            // Taken before the call so the returned count and the position step reflect the buffer
            // as it was handed in, whatever state the write leaves it in. For example, 512 bytes
            // remaining at position 1024 moves the position to 1536.
            int numBytes = bb.remaining();
            _rw.write(bb, _position.get());
            _position.addAndGet(numBytes);
            return numBytes;
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    public void cancel() throws IOException
    {
        try
        {
            // Shares the flag with close, so a cancel after close, or a close after cancel, does
            // nothing.
            if (_open.compareAndSet(true, false))
            {
                _rw.cancel();
            }
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Guard for every data, size and position operation; it throws once close or cancel has run.
     */
    private void checkStreamStatus() throws IOException
    {
        if (!isOpen())
        {
            throw new IOException("Stream closed");
        }
    }
}
