/* Stand-in: part of the project's own ONC RPC library (replaces the maker's customised org.acplt.oncrpc library) */
package org.acplt.oncrpc.security;

import java.util.List;

/**
 * Decides whether a secure (TLS) connection may trust the server. The callback set for a thread is used by the
 * secure clients that thread creates.
 */
public abstract class SecurityCallbackClient {
    private static final ThreadLocal<SecurityCallbackClient> _current = new ThreadLocal<SecurityCallbackClient>();

    public static void setSecurityCallback(SecurityCallbackClient callback) {
        _current.set(callback);
    }

    public static void clearSecurityCallback() {
        _current.remove();
    }

    /** The callback set for the current thread, or null. */
    public static SecurityCallbackClient getSecurityCallback() {
        return _current.get();
    }

    /**
     * Called during the TLS handshake with the server's certificate chain, DER encoded, the server's own certificate
     * first. The connection is refused unless this returns true.
     */
    public abstract boolean acceptServerChain(List<byte[]> encodedChain);
}
