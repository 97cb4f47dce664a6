package com.om.mxs.client.japi.data;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.japi.SeekableByteChannel;
import com.om.mxs.client.japi.Utils;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.rao.RandomAccessObject;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Read-only channel over a RandomAccessObject. The object itself keeps the position, so position()
 * and position(long) call straight through to it. Writes and truncation always throw, and size()
 * is not supported.
 */
public class ReadableSeekableObjectChannel implements SeekableByteChannel
{
    /**
     * Starts open. The first close() or cancel() flips it, and later calls of either do nothing.
     */
    private final AtomicBoolean _open = new AtomicBoolean(true);
    private final RandomAccessObject _rao;

    /**
     * Create a new input channel accessing the specified object on the given
     * vault.
     * 
     * @param vault the vault holding the object to access
     * @param objectId the ID of the object to get access to
     */
    public ReadableSeekableObjectChannel(Vault vault, String objectId) throws IOException
    {
        try
        {
            // Opens the object in "r" mode. As in every method here, an IOException is passed
            // through ExceptionUtils.wrap before it is rethrown.
            _rao = Utils.getVaultClient(vault).getRandomAccessObject(objectId, "r");
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Create a new input channel accessing the specified object on the given
     * vault.
     *
     * @param vault the vault holding the object to access
     * @param objectId the ID of the object to get access to
     * @param readChunkSize the readChunkSize in the underlying RandomAccessObject
     */
    public ReadableSeekableObjectChannel(Vault vault, String objectId, int readChunkSize) throws IOException
    {
        try
        {
            // Same as the two-argument form, but passes readChunkSize on to the random access
            // object with null as the last argument.
            _rao = Utils.getVaultClient(vault).getRandomAccessObject(objectId, "r",
                    readChunkSize, null);
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e);
        }
    }
    
    /**
     * Uses the given object as is. Closing or cancelling this channel closes or cancels that
     * object.
     */
    public ReadableSeekableObjectChannel(RandomAccessObject rao)
    {
        _rao = rao;
    }

    @Override
    public long position()
    {
        // Has no open check, so after close it still returns whatever the object reports.
        return _rao.getPos();
    }

    @Override
    public SeekableByteChannel position(long newPosition) throws IOException
    {
        try
        {
            _rao.seek(newPosition);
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
        // Always throws, because this channel cannot give the object size.
        throw ExceptionUtils.wrap(new TaggedIOException(MxsErrors.MXSERR_OPERATIONNOTSUPPORTED));
    }

    @Override
    public SeekableByteChannel truncate(long size) throws IOException
    {
        // this is a read-only view
        throw new IOException("Invalid operation on read-only channel");
    }

    @Override
    public int read(ByteBuffer dst) throws IOException
    {
        try
        {
            // The count comes from the object unchanged, and the object advances its own position.
            return _rao.read(dst);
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
            // compareAndSet lets only the first close or cancel reach the object, even under
            // concurrent calls.
            if (_open.compareAndSet(true, false))
            {
                _rao.close();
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
        // this is a read-only channel
        throw new IOException("Invalid operation on read-only channel");
    }

    @Override
    public void cancel() throws IOException
    {
        try
        {
            if (_open.compareAndSet(true, false))
            {
                _rao.cancel();
            }
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e);
        }
    }
}
