/*
 * Declares no members, so it serves only as a type.
 */
package com.om.mxs.client.net.security;


public interface Identity {
}

