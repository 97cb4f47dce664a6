/*
 * Integer codes for target kinds, numbered from zero for vault up to seven for app.
 */
package com.om.mxs.client.stubs;

public interface mxsTargetType {
    public static final int VAULT = 0;
    public static final int USER = 1;
    public static final int OBJECT = 2;
    public static final int AUDIT = 3;
    public static final int CREDENTIAL = 4;
    public static final int CLUSTER = 5;
    public static final int SPACE = 6;
    public static final int APP = 7;
}
