/*
 * Adapts the client's object output stream to MxsOutputStream: write, flush and close are
 * forwarded one-to-one, and each IOException is replaced by what ExceptionUtils.wrap returns
 * before it is thrown. Subclasses such as NewObjectOutputStream build on this forwarding and add
 * their own steps around close.
 */
package com.om.mxs.client.japi;

import com.om.mxs.client.ObjectOutputStream;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;

/**
 * An {@link MxsOutputStream} over the client's object output stream (used by {@link MxsObject#makeOnline()}).
 */
public class MxsOutputStreamImpl extends MxsOutputStream {

    private final ObjectOutputStream _out;

    /**
     * Protected so subclasses can wrap a stream; the argument is not checked here, so a null
     * stream fails only when first used.
     */
    protected MxsOutputStreamImpl(ObjectOutputStream out) {
        _out = out;
    }

    @Override
    public void write(int b) throws IOException {
        try {
            _out.write(b);
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            _out.write(b, off, len);
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            _out.flush();
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            _out.close();
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }
}
