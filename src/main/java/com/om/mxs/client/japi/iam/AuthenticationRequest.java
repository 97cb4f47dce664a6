package com.om.mxs.client.japi.iam;

import com.om.mxs.client.japi.cred.Credentials;

/**
 * Fluent request. Credentials start as null and both flags start as false.
 */
public class AuthenticationRequest
{
    private Credentials _cred;
    private boolean _returnUserId;
    private boolean _withNoLogin;

    /**
     * Add credentials to this authentication request.
     *
     * @param cred a non-null credentials object
     * @return this object
     */
    public AuthenticationRequest withCredentials(Credentials cred)
    {
        // No null check; a later call replaces earlier credentials.
        this._cred = cred;
        return this; // fluent api
    }

    /**
     * When requesting an authentication check, also requesting for this flag
     * will return the userId in the response.
     *
     * @return this object
     */
    public AuthenticationRequest withReturnUserId()
    {
        // One-way flag with no method to clear it. The same holds for withNoLogin.
        this._returnUserId = true;
        return this;
    }

    /**
     * Check only, do not create a user session
     */
    public AuthenticationRequest withNoLogin()
    {
        this._withNoLogin = true;
        return this;
    }


    /**
     * @return the current credentials request value
     */
    public Credentials getCredentials()
    {
        return _cred;
    }

    /**
     * Will provide an indication if the request was to return the userId.
     *
     * @return true if return userId was requested, false otherwise.
     */
    public boolean isWithReturnUserId()
    {
        return _returnUserId;
    }

    /**
     * Indicates that no login session should be created on authentication success
     * @return false if omitted, true if explicitly asked for no login
     */
    public boolean isWithNoLogin()
    {
        return _withNoLogin;
    }
}
