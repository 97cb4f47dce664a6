/*
 * Adapts the client's object input stream to the MxsInputStream type: both reads and close go
 * straight to the wrapped stream, and any IOException it raises is rethrown as whatever
 * ExceptionUtils.wrap returns for it.
 */
package com.om.mxs.client.japi;

import com.om.mxs.client.ObjectInputStream;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;

/**
 * An {@link MxsInputStream} over the client's object input stream.
 */
class MxsInputStreamImpl extends MxsInputStream {

    /**
     * The wrapped stream, owned by this wrapper: closing the wrapper closes it.
     */
    private final ObjectInputStream _in;

    MxsInputStreamImpl(ObjectInputStream in) {
        _in = in;
    }

    @Override
    public int read() throws IOException {
        try {
            return _in.read();
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        try {
            return _in.read(b, off, len);
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            _in.close();
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }
}
