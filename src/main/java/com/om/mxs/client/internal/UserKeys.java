package com.om.mxs.client.internal;

/**
 * Constant keys for user data exchanged with the security guard.
 *
 */
class UserKeys {
    /**
     * Not used for the moment
     */
    static final String USER_ID = "userid";

    /**
     * Not used for the moment
     */
    static final String USER_FULLNAME = "fullname";

    /**
     * Not used for the moment
     */
    static final String SPACE_ID = "spaceid";

    /**
     * Constants only; no instances.
     */
    private UserKeys() {
    }
}
