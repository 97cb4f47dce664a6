package com.om.mxs.client.japi;

import com.om.mxs.client.Client;
import com.om.mxs.client.japi.cred.Credentials;

import java.io.IOException;

/**
 * Builder class used for creating new MatrixStore instances
 */
public class MatrixStoreBuilder {

    private MatrixStoreConnection _conn;
    private Credentials _cred;

    MatrixStoreBuilder() {}

    /**
     * Sets up MatrixStore connection information
     * @param conn MatrixStoreConnection instance
     * @return Builder instance
     */
    public MatrixStoreBuilder withConnection(MatrixStoreConnection conn) {
        _conn = conn;
        return this;
    }

    /**
     * Sets up MatrixStore credentials
     * @param cred Credentials credentials instance
     * @return Builder instance
     */
    public MatrixStoreBuilder withCredentials(Credentials cred) {
        // Keeps the result of Credentials.copy rather than the caller's object. That stored object
        // is what Authenticator clears on logout.
        _cred = Credentials.copy(cred);
        return this;
    }

    /**
     * Connection and credentials are both required. Each build authenticates again and passes the
     * same stored credentials object to a new Authenticator.
     */
    public MatrixStore build() throws IOException {
        if (_conn == null) throw new IllegalArgumentException("Connection information not provided");
        if (_cred == null) throw new IllegalArgumentException("Credentials information not provided");

        // Authenticate
        Client baseClient = _conn.getClient();
        Authenticator authen = new Authenticator(baseClient, _cred);

        UserSessionContext authCtx = new UserSessionContext(authen);
        try {
            authCtx.authenticate();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Authentication failed for: " + _cred.getPrincipal()
                + ". Error: " + e.getMessage(), e);
        }
        return new MatrixStore(authCtx, _conn);
    }
}
