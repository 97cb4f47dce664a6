package com.om.mxs.client;

import java.io.IOException;

/**
 * Stream over the content of an object. {@link #close()} ends the read transaction on the server,
 * {@link #cancel()} abandons it.
 */
public abstract class ObjectInputStream extends java.io.InputStream {

    /** Abandons the read transaction. */
    public abstract void cancel() throws IOException;
}
