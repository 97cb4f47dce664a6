package com.om.mxs.client.japi.audit;

import com.om.mxs.client.japi.Attribute;

import java.util.Arrays;

/**
 * A user audit entry of a vault, as found by {@link com.om.mxs.client.japi.Vault#searchAudits}:
 * the time the server recorded it and its attributes (their values come back as strings).
 */
public class AuditEntry {
    private final long _time;
    private final Attribute[] _attributes;

    AuditEntry(long time, Attribute[] attributes) {
        _time = time;
        _attributes = attributes;
    }

    /** @return when the entry was added, in milliseconds since the epoch */
    public long getTime() {
        return _time;
    }

    public Attribute[] getAttributes() {
        return _attributes;
    }

    @Override
    public String toString() {
        return "AuditEntry[time=" + _time + ", attributes=" + Arrays.toString(_attributes) + "]";
    }
}
