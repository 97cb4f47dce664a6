package com.om.mxs.client.japi;

import java.io.IOException;

/**
 * A seekable channel on the data of an object ({@link MxsObject#newSeekableObjectChannel(java.util.Set)}).
 */
public interface SeekableByteChannel extends java.nio.channels.SeekableByteChannel {

    /**
     * Closes the channel, dropping what it changed instead of keeping it.
     *
     * @throws IOException in case of issues
     */
    void cancel() throws IOException;
}
