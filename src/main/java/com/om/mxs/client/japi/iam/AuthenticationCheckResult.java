package com.om.mxs.client.japi.iam;

/**
 * Holds the result of the remote check, as an entity holding both the "boolean" result and the resolved UserId
 */
public class AuthenticationCheckResult
{
    /**
     * False until setAuthOK(), and nothing sets it back.
     */
    private boolean authOK;
    private String userId;

    /**
     * True if authentication passed
     *
     * @return true if authentication is successful, false otherwise
     */
    public boolean authOK()
    {
        return authOK;
    }

    
    /**
     * Package-private, so only this package can mark a result as passed.
     */
    void setAuthOK()
    {
        this.authOK = true;
    }

    /**
     * If the authentication is successful, this is the userId for which the authentication
     * was approved
     *
     * @return null if authentication was unsuccessful, otherwise the userId involved in authentication.
     */
    public String getUserId()
    {
        return userId;
    }

    /**
     * Optionally sets the userId this authentication check result is applicable to.
     *
     * @param userId - a non-null string
     */
    public void setUserId(String userId)
    {
        // No null check is made here.
        this.userId = userId;
    }
}
