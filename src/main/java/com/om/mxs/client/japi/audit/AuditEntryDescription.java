package com.om.mxs.client.japi.audit;

import com.om.mxs.client.japi.Attribute;

/**
 * What to record in a user audit entry of a vault ({@link com.om.mxs.client.japi.Vault#addAuditEntry}):
 * its attributes. The server adds the entry's time.
 */
public class AuditEntryDescription {
    private final Attribute[] _attributes;

    public AuditEntryDescription(Attribute... attributes) {
        _attributes = attributes;
    }

    public Attribute[] getAttributes() {
        return _attributes;
    }
}
