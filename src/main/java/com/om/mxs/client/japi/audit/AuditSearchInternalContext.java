package com.om.mxs.client.japi.audit;

import com.om.mxs.client.SimpleSearchOp;

/**
 * How a term of an audit search compares (see {@link com.om.mxs.client.SearchTerm#simple(String, Object, AuditSearchInternalContext)}).
 */
public class AuditSearchInternalContext {
    private final SimpleSearchOp _op;

    AuditSearchInternalContext(SimpleSearchOp op) {
        _op = op;
    }

    public SimpleSearchOp getOp() {
        return _op;
    }
}
