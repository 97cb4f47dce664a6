package com.om.mxs.client;

import java.io.IOException;

/**
 * Stream that writes the content of an object. {@link #close()} commits what was written,
 * {@link #cancel()} discards it.
 */
public abstract class ObjectOutputStream extends java.io.OutputStream {

    /** Discards what was written and ends the transaction. */
    public abstract void cancel() throws IOException;

    /** @return the id of the object; for a new object, the id the server gave it on {@link #close()} */
    public abstract String getObjectId();
}
