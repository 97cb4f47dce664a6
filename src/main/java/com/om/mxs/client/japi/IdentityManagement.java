/*
 * Declares the identity operations: looking up an application's capabilities or an access key by
 * id, changing the password, and reading the current user's information and vault privileges;
 * every operation except reading the user information can throw IOException.
 */
package com.om.mxs.client.japi;

import com.om.mxs.client.japi.cred.AccessKey;
import com.om.mxs.client.japi.iam.AppCapabilities;
import com.om.mxs.client.japi.iam.IdentityPrivileges;
import com.om.mxs.client.japi.iam.UserInformation;

import java.io.IOException;

public interface IdentityManagement {
    AppCapabilities getAppCapabilities(String appId) throws IOException;

    void changePassword(char[] password) throws IOException;

    AccessKey retrieveAccessKey(String accessKeyId) throws IOException;

    UserInformation currentUserInformation();

    IdentityPrivileges currentUserVaultsPrivileges() throws IOException;
}
