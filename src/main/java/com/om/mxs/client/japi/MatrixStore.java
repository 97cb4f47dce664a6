package com.om.mxs.client.japi;

import com.om.mxs.client.Client;
import com.om.mxs.client.japi.iam.IdentityManagementFactory;
import com.om.mxs.client.japi.internal.AuthenticationSessionInfo;
import com.om.mxs.client.japi.metadata.AttributesViewFactory;
import com.om.mxs.client.japi.metadata.ClusterAttributesView;
import com.om.mxs.client.japi.vault.VaultInfo;
import com.om.mxs.client.japi.vault.VaultInfoLister;

import java.io.IOException;
import java.util.Iterator;

/**
 * This class is the main entry point to the MatrixStore functionality.
 * It provides methods to extract information about an authenticated user and to open/create {@code Vault} objects.
 * Obtain an instance of this class using {@code MatrixStore.builder()} static method
 *
 */
public class MatrixStore {

    /**
     * Guards only the lazy creation of _iam.
     */
    private final Object _lock = new byte[0];
    private MatrixStoreConnection _conn;
    private UserSessionContext _authCtx;
    private IdentityManagement _iam;
    /**
     * As an inner instance it keeps a reference to this MatrixStore. Its getClient builds a fresh
     * vault-less proxy on every call.
     */
    private final MatrixStoreContext _mxsCtx = new MatrixStoreContext();

    /**
     * @deprecated No longer necessary. Use {@code builder()} static method instead
     */
    @Deprecated
    public MatrixStore() {
        // Leaves no connection and no session. Every method that checks either of them throws
        // IllegalStateException.
        _conn = null;
        _authCtx = null;
    }

    // This constructor is used by the Builder
    MatrixStore(UserSessionContext authCtx, MatrixStoreConnection conn) {
        _authCtx = authCtx;
        _conn = conn;
    }

    /**
     * Returns a helper builder to create proper MatrixStore instance
     * @return the builder instance
     */
    public static MatrixStoreBuilder builder() { return new MatrixStoreBuilder();}



    /**
     * Retrieve a reference to a vault.
     *
     * @param info the user info object
     *
     * @return Vault object
     */
    @Deprecated
    public static Vault openVault(UserInfo info) {
        return new Vault(info);
    }

    /**
     * Access the specified vault.
     *
     * @param vaultId the id of the vault to open
     * @return Vault object
     * @throws IOException
     */
    public Vault openVault(String vaultId) throws IOException {
        // Argument validation happens before the authentication check.
        if (vaultId == null || vaultId.isEmpty())
            throw new IllegalArgumentException("Vault ID cannot be null nor empty");

        assertAuthenticated();
        // Each opened vault gets its own proxy bound to vaultId. All of them share this store's
        // session context, so a re-authentication made by one is used by the others.
        Client proxiedClient = getProxiedClient(vaultId);
        return new Vault(proxiedClient, vaultId);
    }

    /**
     * List all vaults available for the user tied to this authentication object
     *
     * @return Iterator with an element of every vault that can be seen by the user
     * @throws IOException
     */
    public Iterator<VaultInfo> listVaults() throws IOException {
        assertAuthenticated();
        Client proxied = getProxiedClientNoVault();
        try{
            return VaultInfoLister.listVaults(proxied);
        }finally {
            // Disposing the proxy only releases its references; the shared connection client stays
            // open.
            proxied.dispose();
        }
    }

    /**
     * Returns an object for managing the identity of the user and applications
     * @return IdentityManagement instance to be used for managing the application and user identity
     */
    public IdentityManagement getIdentityManagement() {
        assertAuthenticated();
        synchronized (_lock) {
            // Created once and cached. It keeps the session info current at creation time, and a
            // later logout does not reset it.
            if (_iam == null) {
                Client proxied = getProxiedClientNoVault();
                AuthenticationSessionInfo authInfo = _authCtx.getSessionInfo();

                _iam = IdentityManagementFactory.newIdentityManagement(_mxsCtx, proxied, authInfo);
            }
            return _iam;
        }
    }

    /**
     * Returns an object for reading the system attributes of the cluster
     *
     * @return AttributesView instance to access to system attributes
     */
    public ClusterAttributesView getClusterAttributesView() {
        // Performs no authentication check, unlike the other accessors.
        return AttributesViewFactory.getClusterAttributesView(_mxsCtx);
    }

    /**
     * Return the current time of the cluster. <br>
     * This time should be used as a reference for all MXFS/MXT timestamps
     *
     * @return current cluster time
     * @throws IOException when failed
     */
    public long getClusterTime() throws IOException {
        assertAuthenticated();
        // Builds a new proxy on each call and does not dispose it.
        return getProxiedClientNoVault().getClusterTime();
    }

    /**
     * Log out of the MatrixStore. After logged out, this instance cannot be used again
     */
    public void dispose() {
        // Any exception from logout is swallowed.
        try {
            doLogout();
        }
        catch (Exception ignore) {}
    }

    /**
     * Close all connections used by this object and finalize it.
     * After calling this method the MatrixStore instance cannot be used any longer
     */
    public void closeConnection() {
        // If logout throws, the exception propagates and the connection is not closed.
        doLogout();
        if (_conn != null) _conn.close();
        _conn = null;
    }

    private void assertAuthenticated() {
        if (_authCtx == null)
            throw new IllegalStateException("User non-authenticated or already logged out");
    }

    private Client getProxiedClientNoVault() {
        // An empty vault id means the calls are not tied to any vault.
        return getProxiedClient("");
    }

    private Client getProxiedClient(String vaultId) {
        Client client = getValidConnection().getClient();
        return ClientProxyWithVault.newInstance(_authCtx, client, vaultId);
    }

    /**
     * _authCtx is cleared only if logout returns normally.
     */
    private void doLogout() {
        UserSessionContext authctx = _authCtx;
        if (authctx != null) authctx.logout();
        _authCtx = null;
    }

    private MatrixStoreConnection getValidConnection() {
        // Null both with the deprecated constructor and after closeConnection.
        if (_conn == null)
            throw new IllegalStateException("Connection has not been set up. Please use builder() method to set up MatrixStore instance");
        return _conn;
    }

    // Interface for passing MatrixStore "context" to children objects
    public final class MatrixStoreContext {
        private MatrixStoreContext() {}
        public Client getClient() { return getProxiedClientNoVault(); }
    }

    public MatrixStoreConnection getConnection() { return _conn; }

}
