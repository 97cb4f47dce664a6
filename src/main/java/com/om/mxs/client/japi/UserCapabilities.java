/*
 * Fetches a user's permissions from a client once, at construction, and exposes them as six
 * boolean flags, each delegating to the fetched capabilities object.
 */
package com.om.mxs.client.japi;

import com.om.mxs.client.Client;

import java.io.IOException;

public class UserCapabilities {

    private final com.om.mxs.client.UserCapabilities userCapabilities;

    UserCapabilities(Client client) throws IOException {
        // This is the only call to the client; if it fails, the IOException escapes and no
        // instance is created.
        userCapabilities = client.getUserCapabilities();
    }

    public boolean canWrite() {
        return userCapabilities.canWrite();
    }

    public boolean canSearch() {
        return userCapabilities.canSearch();
    }

    public boolean canRead() {
        return userCapabilities.canRead();
    }

    public boolean canDelete() {
        return userCapabilities.canDelete();
    }

    public boolean canUpdate() {
        return userCapabilities.canUpdate();
    }

    public boolean canUpdateMetadataForm() {
        return userCapabilities.canUpdateMetadataForm();
    }

    @Override
    public String toString() {
        // Each getter is called here, so the text always shows all six flags in the same order.
        return String.format(
            "canWrite: %b, canRead: %b, canDelete: %b, canUpdate: %b, canSearch: %b, canUpdateMdForm: %b",
            canWrite(), canRead(), canDelete(), canUpdate(), canSearch(), canUpdateMetadataForm());
    }
}
