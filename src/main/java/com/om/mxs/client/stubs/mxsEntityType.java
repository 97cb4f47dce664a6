/*
 * Integer codes for entity kinds, with zero meaning unspecified, then cluster, space and vault.
 */
package com.om.mxs.client.stubs;

public interface mxsEntityType {
    public static final int ENTITY_UNSPECIFIED = 0;
    public static final int ENTITY_CLUSTER = 1;
    public static final int ENTITY_SPACE = 2;
    public static final int ENTITY_VAULT = 3;
}
