/*
 * Supplies an identity string on request through getId.
 */
package com.om.mxs.client.net.security;


public interface IdentityCallback {
    String getId();
}

