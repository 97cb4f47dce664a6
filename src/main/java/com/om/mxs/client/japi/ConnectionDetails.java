package com.om.mxs.client.japi;

/**
 * Marks a holder of the details needed to connect to a vault (see {@link UserInfo}).
 */
public interface ConnectionDetails {
}
