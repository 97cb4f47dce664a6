package com.om.mxs.client.japi.vault;

/**
 * Read-only view of one vault, as produced by VaultInfoLister.
 */
public interface VaultInfo {

    /**Returns vault's id.*/
    public String getId();

    /**Returns vault's unique name.*/
    public String getName();

}
