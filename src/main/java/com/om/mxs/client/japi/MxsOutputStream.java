package com.om.mxs.client.japi;

import java.io.OutputStream;

/**
 * A stream to write the data of an object ({@link MxsObject#newOutputStream()}); the data is kept when the
 * stream is closed.
 */
public abstract class MxsOutputStream extends OutputStream {
}
