package com.om.mxs.client.japi.async;

/**
 * Creates the results of submitted background operations.
 */
public class OperationInitFactory {

    private static final OperationInitResult GENERIC = new OperationInitResult() {
        @Override
        public String toString() {
            return "OperationInitResult[generic operation submitted]";
        }
    };

    private OperationInitFactory() {
    }

    /** @return the result of a background operation the server accepted and gives no details about */
    public static OperationInitResult resultGenericOperation() {
        return GENERIC;
    }
}
