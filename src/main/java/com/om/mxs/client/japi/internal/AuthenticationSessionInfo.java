/*
 * Declares read access to a user id, a user full name and a space id, plus a clear operation.
 */
package com.om.mxs.client.japi.internal;

public interface AuthenticationSessionInfo {
    void clear();

    String getUserId();

    String getUserFullname();

    String getSpaceId();
}
