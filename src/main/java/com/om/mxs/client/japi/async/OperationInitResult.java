package com.om.mxs.client.japi.async;

/**
 * Result of submitting an operation that the server carries on in the background (for instance
 * {@link com.om.mxs.client.japi.MxsObject#submitMakeOnline()}): the call returns once the server
 * has accepted the operation.
 */
public interface OperationInitResult {
}
