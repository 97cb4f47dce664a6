package com.om.mxs.client.japi;

import java.nio.channels.ByteChannel;

/**
 * A channel to read or write the data of an object ({@link MxsObject#newObjectChannel(AccessOption)}).
 */
public interface MxsByteChannel extends ByteChannel {
}
