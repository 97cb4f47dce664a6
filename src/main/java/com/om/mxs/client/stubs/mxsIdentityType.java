/*
 * Integer codes for identity kinds, with zero meaning unspecified, then user, group and role.
 */
package com.om.mxs.client.stubs;

public interface mxsIdentityType {
    public static final int IDENT_UNSPECIFIED = 0;
    public static final int IDENT_USER = 1;
    public static final int IDENT_GROUP = 2;
    public static final int IDENT_ROLE = 3;
}
