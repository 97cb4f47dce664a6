package com.om.mxs.client.japi;

/**
 * How a channel opened on an {@link MxsObject} accesses it
 * ({@link MxsObject#newObjectChannel(AccessOption)}, {@link MxsObject#newSeekableObjectChannel(java.util.Set)}).
 */
public enum AccessOption {
    /** create a new object (its id is set once it is written) */
    CREATE,
    /** read the object's data */
    READ,
    /** write data to an existing object */
    WRITE,
    /** truncate an existing object */
    TRUNCATE
}
