package com.om.mxs.client.japi.data;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.Client;
import com.om.mxs.client.japi.Utils;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.rao.RandomAccessObjectWithOffsets;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * {@link ObjectReaderWriter} over a read/write random access transaction of the client.
 * A null object id creates a new object (with the given attributes); the listener gets its id on close.
 */
class ObjectReaderWriterRao implements ObjectReaderWriter
{
    private final RandomAccessObjectWithOffsets _rao;
    private final ObjectEventNotifier.ObjectEventListener _listener;
    private final boolean _create;
    private long _length;

    ObjectReaderWriterRao(Vault vault, String objectId, ObjectEventNotifier.ObjectEventListener listener, Attribute[] attributes) throws IOException
    {
        Client client = Utils.getVaultClient(vault);
        _listener = listener;
        _create = objectId == null || objectId.isEmpty();
        // the random access transaction does not tell the length: it is read once and then kept up to date here
        _length = _create ? 0L : client.getAttribute(objectId, "__mxs__length", 0L);
        _rao = client.getRandomAccessObjectWithOffsets(objectId, "rw", attributes);
    }

    @Override
    public synchronized long length() throws IOException
    {
        return _length;
    }

    @Override
    public synchronized void truncate(long size) throws IOException
    {
        _rao.setLength(size);
        _length = size;
    }

    @Override
    public int read(ByteBuffer dst, long position) throws IOException
    {
        return _rao.read(position, dst);
    }

    @Override
    public synchronized void write(ByteBuffer src, long position) throws IOException
    {
        long end = position + src.remaining();
        _rao.write(position, src);
        if (end > _length)
        {
            _length = end;
        }
    }

    @Override
    public void close() throws IOException
    {
        _rao.close();
        if (_create && _listener != null)
        {
            _listener.objectCreated(_rao.getObjectId());
        }
    }

    @Override
    public void cancel() throws IOException
    {
        _rao.cancel();
    }
}
