/*
 * Tracks one user's session with an Authenticator: authenticate stores the session info it returns
 * and getSessionInfo hands it out. logout ends the session for good. Later authenticate calls
 * throw SessionEndedByUser, getSessionInfo throws IllegalStateException and repeated logouts do
 * nothing.
 */
package com.om.mxs.client.japi;

import com.om.mxs.client.japi.internal.AuthenticationSessionInfo;

import java.io.IOException;

class UserSessionContext {

    /**
     * Checked signal that authenticate was called after logout.
     */
    class SessionEndedByUser  extends Exception {
        private static final long serialVersionUID = 4678898016856832437L;
    }

    private Authenticator _authent;
    private boolean _loggedOut = false;
    private AuthenticationSessionInfo _currentInternalInfo;

    UserSessionContext(Authenticator authent) {
        _authent = authent;
    }

    void logout() {
        if (isLoggedOut()) {
            return;
        }

        if (null == _authent) {
            return;
        }

        AuthenticationSessionInfo info = getSessionInfoOrNull();
        // The authenticator is told before the info is cleared, so it still sees intact data; it
        // may receive null if authenticate never ran.
        _authent.logout(info);
        if (null != info) {
            info.clear();
        }

        _loggedOut = true;
        // Dropping both references makes logout terminal.
        _authent = null;
        _currentInternalInfo = null;
    }

    void authenticate() throws IOException, SessionEndedByUser {
        if (isLoggedOut()) {
            throw new SessionEndedByUser();
        }

        // Each successful call replaces the stored session info.
        _currentInternalInfo = _authent.authenticate();
    }

    AuthenticationSessionInfo getSessionInfo() {
        AuthenticationSessionInfo info = getSessionInfoOrNull();

        // Also reached before the first authenticate, when no info is stored yet.
        if (null == info) {
            throw new IllegalStateException("User logged out");
        }

        return info;
    }

    private AuthenticationSessionInfo getSessionInfoOrNull() {
        if (isLoggedOut()) {
            return null;
        }
        return _currentInternalInfo;
    }

    private boolean isLoggedOut() {

        return _loggedOut;
    }
}
