package com.om.mxs.util;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Identifier of 16 bytes (cluster ids); its string form is the UUID form. The no-argument constructor gives the null
 * id, all zeros.
 */
public class OID
{
    private final UUID _id;

    public OID()
    {
        _id = new UUID(0, 0);
    }

    /** @param id the UUID form, or null for the null id */
    public OID(String id)
    {
        _id = id == null ? new UUID(0, 0) : UUID.fromString(id);
    }

    public OID(byte[] id)
    {
        ByteBuffer bb = ByteBuffer.wrap(id);
        _id = new UUID(bb.getLong(), bb.getLong());
    }

    private OID(UUID id)
    {
        _id = id;
    }

    public static OID generateOID()
    {
        return new OID(UUID.randomUUID());
    }

    @Override
    public String toString()
    {
        return _id.toString();
    }
}
