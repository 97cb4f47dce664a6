package com.om.mxs.client.japi.metadata;

/**
 * Space figures of a vault ({@link com.om.mxs.client.japi.Vault#getAttributes()}), in bytes.
 */
public interface VaultAttributes {

    /** @return the vault's quota */
    long totalSpace();

    /** @return the part of the quota not used yet */
    long unallocatedSpace();

    /** @return the space still available to write to */
    long usableSpace();
}
