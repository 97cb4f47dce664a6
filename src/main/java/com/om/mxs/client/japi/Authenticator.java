/*
 * Pairs one base client with one set of credentials: authenticate hands the credentials to the
 * client to open a session, and logout closes the given session on the client and then clears the
 * credentials.
 */
package com.om.mxs.client.japi;

import com.om.mxs.client.Client;
import com.om.mxs.client.internal.OperationThreadContext;
import com.om.mxs.client.japi.cred.Credentials;
import com.om.mxs.client.japi.internal.AuthenticationSessionInfo;

import java.io.IOException;

class Authenticator {
    private final Client _baseClient;
    private final Credentials _cred;

    Authenticator(Client baseClient, Credentials cred) {
        _baseClient = baseClient;
        _cred = cred;
    }

    AuthenticationSessionInfo authenticate() throws IOException {
        return _baseClient.authenticate(_cred);
    }

    void logout(AuthenticationSessionInfo info)  {
        if (info == null) {
            return;
        }
        // An empty vault id is used, so the logout is not tied to any vault
        OperationThreadContext.setupOperationContext(info, "");
        try {
            _baseClient.logout();
        }
        finally {
            // This runs even if logout throws, so the session is not left on this thread; the
            // credentials are cleared only when logout returns normally.
            OperationThreadContext.clearSession();
        }
        // Wipe the stored credentials
        _cred.clear();
    }
}
