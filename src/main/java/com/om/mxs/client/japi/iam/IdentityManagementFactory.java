package com.om.mxs.client.japi.iam;

import com.om.mxs.client.Client;
import com.om.mxs.client.japi.IdentityManagement;
import com.om.mxs.client.japi.MatrixStore;
import com.om.mxs.client.japi.internal.AuthenticationSessionInfo;

/**
 * Helper class exposing method(s) to obtain a new IdentityManagement instance.
 */
public class IdentityManagementFactory
{
    /**
     * Not instantiable; only the static factory method is used.
     */
    private IdentityManagementFactory()
    {
    }


    /**
     * Instantiates a new IdentityManagement
     * 
     * @param mxsCtx some context provided internally by the
     *                   MatrixStore instance.
     * @param mxsProxied the Client instance providing the actual
     *                       implementation of the methods
     *                       provided by the IdentityManagement
     *                       interface.
     * @param authUserInfo information on the currently logged-in
     *                         user when using this instance of
     *                         IdentityManagement.
     * @return the new IdentityManagement instance.
     */
    public static IdentityManagement newIdentityManagement(
            MatrixStore.MatrixStoreContext mxsCtx,
            Client mxsProxied,
            AuthenticationSessionInfo authUserInfo
    )
    {
        // A null context throws RuntimeException before anything is created. The client and
        // session info are not checked here.
        validateMxsContext(mxsCtx);
        return new IdentityManagementImpl(mxsProxied, authUserInfo);
    }


    private static void validateMxsContext(MatrixStore.MatrixStoreContext mxsCtx )
    {
        if( mxsCtx == null )
            throw new RuntimeException("Restricted access. For internal use only");
    }
}
