package com.om.mxs.client.japi;

import java.io.InputStream;

/**
 * A stream to read the data of an object ({@link MxsObject#newInputStream()}).
 */
public abstract class MxsInputStream extends InputStream {
}
