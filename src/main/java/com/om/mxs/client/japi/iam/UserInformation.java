package com.om.mxs.client.japi.iam;

/**
 * Read-only details of the logged-in user as held in the session.
 */
public interface UserInformation
{
    /**
     * @return the identifier of the user.
     */
    String getId();

    /**
     * @return the full name of the user.
     */
    String getFullName();

    /**
     * @return the spaceId of the current logged-in user
     */
    String getSpaceId();

}
