package com.om.mxs.client.japi.data;

import com.om.mxs.client.ObjectOutputStream;
import com.om.mxs.client.japi.MxsOutputStream;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;

/**
 * Output stream that creates an object (or appends to it); once closed, the listener gets the object id.
 */
public class NewObjectOutputStream extends MxsOutputStream
{
    private final ObjectOutputStream _out;
    private final ObjectEventNotifier.ObjectEventListener _listener;
    private boolean _closed = false;

    public NewObjectOutputStream(ObjectOutputStream out, ObjectEventNotifier.ObjectEventListener listener)
    {
        _out = out;
        _listener = listener;
    }

    @Override
    public void write(int b) throws IOException
    {
        try
        {
            _out.write(b);
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        try
        {
            _out.write(b, off, len);
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    public void flush() throws IOException
    {
        try
        {
            _out.flush();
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
            if (_closed)
            {
                return;
            }
            _closed = true;
            _out.close();
            if (_listener != null)
            {
                _listener.objectCreated(_out.getObjectId());
            }
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e);
        }
    }
}
