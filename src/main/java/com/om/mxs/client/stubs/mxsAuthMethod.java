/*
 * Integer codes for authentication methods, with zero meaning unknown.
 */
package com.om.mxs.client.stubs;

public interface mxsAuthMethod {
    public static final int AUTHM_UNKNOWN = 0;
    public static final int AUTHM_BASIC = 1;
}
