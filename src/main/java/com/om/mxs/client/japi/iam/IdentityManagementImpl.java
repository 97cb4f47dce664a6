package com.om.mxs.client.japi.iam;

import com.om.mxs.client.Client;
import com.om.mxs.client.japi.EntityType;
import com.om.mxs.client.japi.IdentityManagement;
import com.om.mxs.client.japi.cred.AccessKey;
import com.om.mxs.client.japi.internal.AuthenticationSessionInfo;
import com.om.mxs.client.japi.internal.ListPrivilegesOnEntitiesRequest;
import com.om.mxs.client.japi.internal.ListPrivilegesOnEntitiesResult;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Forwards to the Client, and answers current-user questions from the session info given at
 * construction.
 */
class IdentityManagementImpl implements IdentityManagement
{
    private final Client _proxied;
    private final AuthenticationSessionInfo _authUserInfo;


    IdentityManagementImpl(
            Client proxied,
            AuthenticationSessionInfo authUserInfo
    )
    {
        _proxied = proxied;
        _authUserInfo = authUserInfo;
    }

    /**
     * @param accessKeyId the requested access key ID
     * @return the access key identified by the given ID
     */
    @Override
    public AccessKey retrieveAccessKey(String accessKeyId) throws IOException
    {
        // Rejected before the client is called.
        if( accessKeyId == null || accessKeyId.isEmpty())
            throw new IllegalArgumentException("Access Key Id cannot be null or empty");
        return _proxied.retrieveAccessKey(accessKeyId);
    }


    /**
     * @param pwd the new password to be set on this identity
     * @throws IOException
     *          if a new password cannot be set.
     */
    @Override
    public void changePassword(char[] pwd) throws IOException
    {
        if( pwd == null )
            throw new IllegalArgumentException("Password cannot be null");
        _proxied.changePassword(pwd);
    }


    /**
     * Returns information on the current logged-in user.
     *
     * @return the info on the current logged-in user.
     */
    @Override
    public UserInformation currentUserInformation()
    {
        String spaceId = _authUserInfo.getSpaceId();
        String userId = _authUserInfo.getUserId();
        String fullName = _authUserInfo.getUserFullname();
        // Built only from the session info, with no call to the client.
        return new UserInformationImpl( spaceId, userId, fullName );
    }


    /**
     * Retrieves the effective privileges the current user has on vaults,
     * following continuation markers until all results are collected.
     * If no such privileges are defined on the current user, then the returned
     * privileges are empty.
     *
     * @return privileges of the current user on vaults
     * @throws IOException when an error occurs while retrieving the requested privileges.
     */
    @Override
    public IdentityPrivileges currentUserVaultsPrivileges() throws IOException
    {
        String userId = _authUserInfo.getUserId();

        List<Privilege> list = new LinkedList<>();

        // A null marker requests the first page.
        byte[] marker = null;
        boolean hasMore = false;
        // Fetches pages until the result has no continuation marker. Each page's privileges are
        // appended in order.
        do
        {
            ListPrivilegesOnEntitiesRequest req = ListPrivilegesOnEntitiesRequest
                    .builder()
                    .withSelectedIdentityIds(userId)
                    .onEntities(EntityType.Vault)
                    .withContinuationMarker(marker)
                    .withReturnEffective()
                    .build();
            ListPrivilegesOnEntitiesResult privilegesResult = _proxied.listPrivilegesOnEntities(req);

            Iterator<IdentityPrivileges> it = privilegesResult.getIdentityPrivilegesIterator();
            // In that case here, there is NO GUARANTEE that the iterator
            // is late-bound. Also, there should always be privileges
            // for just a single identity. therefore only one iteration
            // with the service coming here
            if (it.hasNext())
            {
                IdentityPrivileges privileges = it.next();
                for (Privilege p : privileges.getPrivileges())
                    list.add(p);
            }

            // Re-evaluated on every page. The marker is only replaced when one is present.
            hasMore = privilegesResult.hasContinuationMarker();
            if (hasMore)
                marker = privilegesResult.getContinuationMarker();

        }
        while (hasMore);

        // An empty array when the user has no vault privileges. The identity is always User with
        // the session's user ID.
        return IdentityPrivileges.builder()
                .withIdentity(IdentityType.User, userId)
                .withPrivileges(list.toArray(new Privilege[list.size()]))
                .build();
    }


    /**
     * Returns the capabilities for the specified application name.
     *
     * @param appName the application name for which to return the capabilities, as entered when registered
     * @return the capabilities for the matched application available to the user
     * @throws IOException if any error occurs during the call
     */
    @Override
    public AppCapabilities getAppCapabilities(String appName) throws IOException
    {
        if( appName == null || appName.isEmpty())
            throw new IllegalArgumentException("Application Name cannot be null or empty.");

        // Every capability returned by the client must name appName, or create throws
        // IllegalArgumentException.
        return AppCapabilities.create( appName, _proxied.getAppCapabilities(appName) );
    }

}
