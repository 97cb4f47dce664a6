package com.om.mxs.client.internal;

import com.om.mxs.client.japi.internal.AuthenticationSessionInfo;

/**
 * this class stores the access key and vault id of the calling thread's operation.
 */
public class OperationThreadContext {

    private OperationThreadContext() {
    }
    
    public static void setupOperationContext(AuthenticationSessionInfo sessionInfo, String vaultId) {
        OperationThreadContext.OperationContext ctx = new OperationThreadContext.OperationContext();
        // The session info must be an AuthenticationSessionInternalInfo; any other type throws
        // ClassCastException.
        AuthenticationSessionInternalInfo internalInfo = (AuthenticationSessionInternalInfo) sessionInfo;
        ctx.accessKey = internalInfo.getSessionAccessKey();
        ctx.vaultId = vaultId;
        // Replaces any earlier context on this thread. Without clearSession, a pooled thread
        // carries the key and vault id into its next task.
        _sessions.set(ctx);
    }

    public static void clearSession() {
        _sessions.remove();
    }
    
    /**
     * returns the operation context of the calling thread or null if there is none.
     */
    static OperationContext getOperationContext(){
        return _sessions.get();
    }
    
    /**
     * returns the vault Id associated with the calling thread or null if there is none.
     */
    public static String getVaultIdIfPresent() {
        OperationContext ctx = OperationThreadContext.getOperationContext();
        return (ctx == null) ? null : ctx.vaultId;
    }

    /**
     * Each thread sees only the context it set itself.
     */
    private static final ThreadLocal<OperationContext> _sessions = new ThreadLocal<OperationContext>(); 

    static class OperationContext {
        @Override
        public String toString() {
            return this.getClass().getName() + "_[vaultId=" + vaultId + ", accessKey=" + accessKey + "]";
        }
        InternalAccessKey accessKey;
        String vaultId;
    }
}
