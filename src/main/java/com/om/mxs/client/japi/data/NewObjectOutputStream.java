package com.om.mxs.client.japi.data;

import com.om.mxs.client.ObjectOutputStream;
import com.om.mxs.client.japi.MxsOutputStreamImpl;

import java.io.IOException;

/**
 * Output stream that creates an object (or appends to it); once closed, the listener gets the object id.
 */
public class NewObjectOutputStream extends MxsOutputStreamImpl
{
    private final ObjectOutputStream _out;
    private final ObjectEventNotifier.ObjectEventListener _listener;
    private boolean _closed = false;

    public NewObjectOutputStream(ObjectOutputStream out, ObjectEventNotifier.ObjectEventListener listener)
    {
        super(out);
        _out = out;
        _listener = listener;
    }

    @Override
    public void close() throws IOException
    {
        if (_closed)
        {
            return;
        }
        _closed = true;
        super.close();
        if (_listener != null)
        {
            _listener.objectCreated(_out.getObjectId());
        }
    }
}
