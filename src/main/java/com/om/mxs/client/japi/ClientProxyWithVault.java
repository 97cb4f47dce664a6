/*
 * Wraps a Client in a dynamic proxy that binds each call to a user session and a vault id on the
 * current thread. invoke reads the session from the shared user context, sets the thread's
 * operation context, calls the real client, and clears the context in finally. When a call fails
 * with an invalid-user error, the proxy re-authenticates through the context and retries, up to a
 * fixed limit. A call named dispose drops the client and context without reaching the real client.
 */
package com.om.mxs.client.japi;

import com.om.mxs.client.Client;
import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.OperationThreadContext;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.japi.internal.AuthenticationSessionInfo;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.logging.Level;
import java.util.logging.Logger;

class ClientProxyWithVault implements InvocationHandler {
    private static final Logger _logger = Logger.getLogger(ClientProxyWithVault.class.getName());

    /**
     * With a limit of 2, a call makes at most three attempts: the third invalid-user failure
     * raises the count to 3 and is rethrown.
     */
    private static final int MAX_REAUTH_PER_CALL = 2;

    private final String _vaultId;
    private UserSessionContext _authCtx;
    private Client _client;

    private ClientProxyWithVault(UserSessionContext authCtx, Client client, String vaultId) {
        _authCtx = authCtx;
        _client = client;
        _vaultId = vaultId;
    }

    /**
     * Creates a proxy of the given <code>Client</code>.
     * <p> Every call on the proxy runs with the session of the given user context and the given vault id,
     * re-authenticating when the user has become invalid.
     *
     * @param authCtx     the user session context
     * @param client      <code>Client</code> the client to proxy
     * @param vaultId     the vault id used for the calls
     * @return <code>Client</code> the proxied client
     * @throws IllegalArgumentException  if the client is null
     */
    static Client newInstance(UserSessionContext authCtx, Client client, String vaultId) {

        if (client == null) {
            throw new IllegalArgumentException("Illegal argument. The argument cannot be null: client");
        }

        // The proxy implements every interface of the client's runtime class and is loaded through
        // the current thread's context class loader.
        return (Client) Proxy.newProxyInstance(
            Thread.currentThread().getContextClassLoader(),
            client.getClass().getInterfaces(),
            new ClientProxyWithVault(authCtx, client, vaultId));
    }



    @Override
    public Object invoke(Object obj, Method method, Object[] args) throws Throwable {
        int reauthCount = 0;

        while (true) {
            try {
                // dispose returns before the wrapped client is invoked, so it only detaches this
                // proxy from the client and the session context.
                if (method.getName().equals("dispose")) {
                    _client = null;
                    _authCtx = null;
                    return null;
                }

                AuthenticationSessionInfo info = _authCtx.getSessionInfo();

                OperationThreadContext.setupOperationContext(info, _vaultId);
                return method.invoke(_client, args);
            } catch (InvocationTargetException e) {
                Throwable t = e.getTargetException();
                // Any failure other than invalid user is rethrown as the target's own exception,
                // not as the reflection wrapper.
                if (!checkIfInvalidUser(t)) throw t;
                if (++reauthCount > MAX_REAUTH_PER_CALL) {
                    _logger.log(Level.WARNING, "Reauthentication count exceeded: " + reauthCount);
                    throw t;
                }

                // This clears the context before re-authenticating, so authentication runs with no
                // session context left on this thread.
                OperationThreadContext.clearSession();
                try {
                    reauthenticate();
                } catch (UserSessionContext.SessionEndedByUser se) {
                    _logger.log(Level.WARNING, "Cannot re-authenticate. Already logged out");
                    throw t;
                }
            } finally {
                OperationThreadContext.clearSession();
            }
        }
    }

    private void reauthenticate() throws IOException, UserSessionContext.SessionEndedByUser {
        _authCtx.authenticate();
    }

    private static boolean checkIfInvalidUser(Throwable t) {
        // Only the direct cause is checked, so the invalid-user error must arrive as a
        // TaggedIOException exactly one level inside the thrown exception.
        if (t.getCause() instanceof TaggedIOException) {
            TaggedIOException tio = (TaggedIOException) t.getCause();
            // 305: invalid user
            if (tio.getError() == MxsErrors.MXSERR_INVALIDUSER) {
                return true;
            }
        }
        return false;
    }
}
