package com.om.mxs.client.japi.audit;

import com.om.mxs.client.japi.Attribute;

/**
 * Narrows an audit search ({@link com.om.mxs.client.japi.Vault#searchAudits(long, long, AuditSearchTerm)})
 * to the entries that have all the given attributes with the same values.
 */
public class AuditSearchTerm {
    private final Attribute[] _attributes;

    public AuditSearchTerm(Attribute... attributes) {
        _attributes = attributes.clone();
    }

    Attribute[] getAttributes() {
        return _attributes;
    }
}
