/*
 * Creates attribute views for a vault or a cluster from the internal context objects, rejecting a
 * null context with IllegalArgumentException.
 */
package com.om.mxs.client.japi.metadata;

import com.om.mxs.client.japi.MatrixStore;
import com.om.mxs.client.japi.Vault;

import java.io.IOException;

/**
 * Class for getting specific attribute view instances
 */
public final class AttributesViewFactory {

    /**
     * The private constructor keeps the class from being instantiated; it is used only through its
     * static methods.
     */
    private AttributesViewFactory() {
    }

    public static VaultAttributes getVaultAttributes(Vault.VaultInternalContext vaultContext) throws IOException {
        if (vaultContext == null) {
            throw new IllegalArgumentException("Invalid vault context (null)");
        }
        // The vault attributes object reads statistics in its constructor, so this call contacts
        // the server and can throw IOException. The cluster view below reads nothing until asked.
        return new VaultAttributesImpl(vaultContext.getClient());
    }

    public static ClusterAttributesView getClusterAttributesView(MatrixStore.MatrixStoreContext ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("Invalid MatrixStore context (null)");
        }
        return new ClusterAttributesViewLazy(ctx.getClient());
    }
}
