/*
 * Offers a vault object through the channel interface only to read its length and to truncate it.
 * Position queries return zero, and positioning, reading and writing throw. Each truncate opens an
 * output stream on the object with the requested size through the vault client, closing any stream
 * an earlier truncate left open, so at most one stream is held at a time. close or cancel then
 * finishes or cancels that latest stream, and only flips the flag if truncate was never called.
 */
package com.om.mxs.client.japi.data;

import com.om.mxs.client.ObjectOutputStream;
import com.om.mxs.client.japi.SeekableByteChannel;
import com.om.mxs.client.japi.Utils;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class TruncableObjectChannel implements SeekableByteChannel
{
    private final AtomicBoolean _open = new AtomicBoolean(true);
    private final Vault _vault;
    private final String _objectId;
    /**
     * Null until the first truncate; afterwards, the stream from the most recent truncate.
     */
    private ObjectOutputStream _stream;

    public TruncableObjectChannel(Vault vault, String objectId)
    {
        _vault = vault;
        _objectId = objectId;
    }

    @Override
    public long position() throws IOException
    {
        // this channel only supports truncation, position has no meaning
        return 0L;
    }

    @Override
    public SeekableByteChannel position(long newPosition) throws IOException
    {
        throw new IOException("Invalid operation");
    }

    @Override
    public long size() throws IOException
    {
        try
        {
            checkStreamStatus();
            // The length is read from the object's __mxs__length attribute on every call rather
            // than cached.
            return Utils.getVaultClient(_vault).getAttribute(_objectId, "__mxs__length", 0L);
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
            // The previous stream is closed before a new one is created, so two truncates in a row
            // leave only the second stream open.
            if (_stream != null)
            {
                _stream.close();
            }
            _stream = Utils.getVaultClient(_vault).createOutputStream(_objectId, size, null, 3);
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
        throw new IOException("Invalid operation");
    }

    @Override
    public void close() throws IOException
    {
        try
        {
            // Only the first of close or cancel acts; with no truncate done the stream is null and
            // only the flag changes.
            if (_open.compareAndSet(true, false))
            {
                if (_stream != null)
                {
                    _stream.close();
                }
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
    public int write(ByteBuffer src) throws IOException
    {
        throw new IOException("Invalid operation");
    }

    @Override
    public void cancel() throws IOException
    {
        try
        {
            if (_open.compareAndSet(true, false))
            {
               // Cancels rather than closes the latest stream, and shares the one-shot flag with
               // close.
               if (_stream != null)
               {
                   _stream.cancel();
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
