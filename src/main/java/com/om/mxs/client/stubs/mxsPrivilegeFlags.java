/*
 * Integer flag codes for privilege queries, with zero meaning unspecified.
 */
package com.om.mxs.client.stubs;

public interface mxsPrivilegeFlags {
    public static final int PF_UNSPECIFIED = 0;
    public static final int PF_EFFECTIVE = 1;
    public static final int PF_EXCL_CLUSTER = 2;
    public static final int PF_EXCL_VAULTS = 3;
    public static final int PF_EXCL_GROUPS = 4;
    public static final int PF_EXCL_USERS = 5;

}
