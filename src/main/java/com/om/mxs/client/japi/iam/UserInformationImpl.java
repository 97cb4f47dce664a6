/*
 * Holds the space ID, user ID and full name of the logged-in user, set once by the constructor and
 * never changed.
 */
package com.om.mxs.client.japi.iam;

class UserInformationImpl implements UserInformation
{
    private final String _spaceId;
    private final String _userId;
    private final String _fullName;


    /**
     * Arguments are stored as given without checks; note the order is space, user, then name.
     */
    UserInformationImpl(
            String spaceId,
            String userId,
            String fullName
    )
    {
        _spaceId = spaceId;
        _userId = userId;
        _fullName = fullName;
    }


    @Override
    public String getId()
    {
        return _userId;
    }


    @Override
    public String getFullName()
    {
        return _fullName;
    }


    @Override
    public String getSpaceId()
    {
        return _spaceId;
    }
}
