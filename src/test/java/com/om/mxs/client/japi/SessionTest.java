/*
 * Exercises sessions with the server that StandInCluster starts: login by password, space name or
 * access key, refusal of wrong credentials, use after dispose or close, new login after the server
 * drops a session, vault listing and capacity, cluster data, identity jobs and argument checks.
 * login builds a connection to HOST pinned to CLUSTER_ID and a MatrixStore on it. admin calls
 * login with the admin settings, and ObjectTest uses it too. Tests that change the plain user's
 * password restore it in finally blocks, because other tests log in as that user with the original
 * password.
 */
package com.om.mxs.client.japi;

import com.om.mxs.client.StandInCluster;
import com.om.mxs.client.japi.cred.Credentials;
import com.om.mxs.client.japi.iam.Permission;
import com.om.mxs.client.japi.vault.VaultInfo;
import com.om.mxs.client.net.security.SecurityConstants;
import com.om.mxs.client.net.security.SecurityEngine;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import static com.om.mxs.client.StandInCluster.*;
import static org.junit.Assert.*;

/** Connecting, logging in and out, vaults, cluster and identity jobs of the public API. */
public class SessionTest {

    @BeforeClass
    public static void startServer() throws IOException {
        // Starts the server only if no test class of this JVM has started it already.
        StandInCluster.start();
    }

    static MatrixStore login(Credentials cred) throws IOException {
        // The cluster id pins the connection to the expected cluster; the certificate check below
        // compares it with the server's certificate.
        MatrixStoreConnection conn = MatrixStoreConnection.builder().withHosts(new String[] {HOST}).withClusterId(CLUSTER_ID).build();
        return MatrixStore.builder().withConnection(conn).withCredentials(cred).build();
    }

    static MatrixStore admin() throws IOException {
        return login(Credentials.newUsernamePasswordCredentials(LOGIN, PASSWORD));
    }

    @Test
    public void loginWithPasswordSpaceOrAccessKeyAndWrongOnesRefused() throws Exception {
        Credentials[] good = {Credentials.newUsernamePasswordCredentials(LOGIN, PASSWORD),
            Credentials.newSpacenameUsernamePasswordCredentials("", LOGIN, PASSWORD.toCharArray()),
            Credentials.newAccessKeyCredentials(ACCESS_KEY_ID, ACCESS_KEY_SECRET)};
        for (Credentials c : good) {
            MatrixStore ms = login(c);
            assertTrue(ms.openVault(VAULT_ID).exist());
            ms.closeConnection();
        }
        // the server's certificate, as the TLS connection checked it
        assertEquals(CLUSTER_ID, SecurityConstants.getSubjectId(SecurityEngine.getInstance().getCertificate()));
        Credentials[] bad = {Credentials.newUsernamePasswordCredentials(LOGIN, "wrong"),
            Credentials.newSpacenameUsernamePasswordCredentials("other", LOGIN, PASSWORD),
            Credentials.newAccessKeyCredentials(ACCESS_KEY_ID, "wrong")};
        for (Credentials c : bad) {
            // Each bad login must throw IOException from build; fail raises AssertionError, which
            // this catch does not take.
            try {
                login(c);
                fail("logged in with " + c.getPrincipal());
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void useAfterDisposeOrCloseRefused() throws IOException {
        MatrixStore ms = admin();
        Vault vault = ms.openVault(VAULT_ID);
        // dispose makes both the session and vaults opened from it throw IllegalStateException;
        // closeConnection below does the same for the session.
        ms.dispose();
        try {
            ms.openVault(VAULT_ID);
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            vault.exist();
            fail();
        } catch (IllegalStateException expected) {
        }
        ms = admin();
        ms.closeConnection();
        try {
            ms.listVaults();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void reauthenticatesWhenTheSessionIsDropped() throws IOException {
        MatrixStore ms = login(Credentials.newUsernamePasswordCredentials(USER_LOGIN, USER_PASSWORD));
        final Vault vault = ms.openVault(VAULT_ID);
        // A second session of the same user changes the password while the first one stays open.
        MatrixStore other = login(Credentials.newUsernamePasswordCredentials(USER_LOGIN, USER_PASSWORD));
        other.getIdentityManagement().changePassword("changed".toCharArray());
        try {
            assertTrue(vault.exist()); // the session outlives the change of password
            vault.getClient().logout(); // the server forgets the session: a new one needs the old password
            // The vault's automatic login with the password it holds now fails with server code
            // 305.
            ObjectTest.fails(IOException.class, 305, vault::exist);
        } finally {
            // Restores the original password even when an assertion above fails, so other tests
            // can still log in as this user.
            other.getIdentityManagement().changePassword(USER_PASSWORD.toCharArray());
            other.closeConnection();
        }
        // With the original password back, the vault can log in again, and exist succeeds.
        assertTrue(vault.exist());
        ms.closeConnection();
    }

    @Test
    public void vaultsCapacityAndCapabilities() throws IOException {
        MatrixStore ms = admin();
        Map<String, String> names = new HashMap<>();
        for (Iterator<VaultInfo> it = ms.listVaults(); it.hasNext(); ) {
            VaultInfo v = it.next();
            names.put(v.getId(), v.getName());
        }
        assertEquals("Main vault", names.get(VAULT_ID));
        assertEquals("Archive vault", names.get(ARCHIVE_VAULT_ID));
        Vault vault = ms.openVault(VAULT_ID);
        assertTrue(vault.exist());
        // An id that no vault has gives false from exist and does not throw.
        assertFalse(ms.openVault("0f3a6d8e-0000-4000-8000-000000000000").exist());
        // 10737418240 is 10 × 1024 × 1024 × 1024.
        assertEquals(10737418240L, vault.getAttributes().totalSpace());
        long usable = vault.getAttributes().usableSpace();
        ObjectTest.write(vault.getObject(null).newObjectChannel(AccessOption.CREATE), "0123456789");
        // Writing 10 bytes lowers usable space by exactly 10.
        assertEquals(usable - 10, vault.getAttributes().usableSpace());
        UserCapabilities caps = vault.getUserCapabilities();
        assertTrue(caps.canRead() && caps.canWrite() && caps.canSearch() && caps.canUpdate() && caps.canDelete());
        assertTrue(caps.canUpdateMetadataForm());
        ms.closeConnection();
        // The plain user may read and search the main vault only: it cannot see the archive vault,
        // and listing returns just the main one.
        ms = login(Credentials.newUsernamePasswordCredentials(USER_LOGIN, USER_PASSWORD));
        caps = ms.openVault(VAULT_ID).getUserCapabilities();
        assertTrue(caps.canRead() && caps.canSearch());
        assertFalse(caps.canWrite() || caps.canDelete() || caps.canUpdateMetadataForm());
        assertFalse(ms.openVault(ARCHIVE_VAULT_ID).exist());
        Iterator<VaultInfo> it = ms.listVaults();
        assertEquals(VAULT_ID, it.next().getId());
        assertFalse(it.hasNext());
        ms.closeConnection();
    }

    @Test
    public void clusterIdNameAndTime() throws IOException {
        MatrixStore ms = admin();
        assertEquals(CLUSTER_ID, ms.getClusterAttributesView().clusterId());
        assertEquals("Stand-in MatrixStore", ms.getClusterAttributesView().clusterName());
        // The cluster clock must be within 60 seconds of the local clock.
        assertTrue(Math.abs(ms.getClusterTime() - System.currentTimeMillis()) < 60000);
        ms.closeConnection();
    }

    @Test
    public void identityManagement() throws IOException {
        MatrixStore ms = admin();
        IdentityManagement iam = ms.getIdentityManagement();
        assertEquals("71e5cb1b-490a-434d-836e-c9c7f34b65d0", iam.currentUserInformation().getId());
        assertEquals("Stand-in Administrator", iam.currentUserInformation().getFullName());
        assertEquals(ACCESS_KEY_SECRET, iam.retrieveAccessKey(ACCESS_KEY_ID).getSecret());
        // The app named in the settings has two capability ids.
        assertEquals(2, iam.getAppCapabilities(APP).getCapabilityIds().size());
        assertTrue(iam.currentUserVaultsPrivileges().hasPermissionOn(ARCHIVE_VAULT_ID, Permission.DELETE));
        ms.closeConnection();

        ms = login(Credentials.newUsernamePasswordCredentials(USER_LOGIN, USER_PASSWORD));
        // Changes the password, then logs in with the new one, restores the old one in finally,
        // and last checks that the old one works again.
        ms.getIdentityManagement().changePassword("changed".toCharArray());
        ms.closeConnection();
        try {
            ms = login(Credentials.newUsernamePasswordCredentials(USER_LOGIN, "changed"));
            assertTrue(ms.getIdentityManagement().currentUserVaultsPrivileges().hasPermissionOn(VAULT_ID, Permission.SEARCH));
        } finally {
            ms.getIdentityManagement().changePassword(USER_PASSWORD.toCharArray());
            ms.closeConnection();
        }
        login(Credentials.newUsernamePasswordCredentials(USER_LOGIN, USER_PASSWORD)).closeConnection();
    }

    @Test
    public void argumentStateAndPermissionErrors() throws IOException {
        final MatrixStoreConnection.MatrixStoreConnectionBuilder b = MatrixStoreConnection.builder().withHosts(new String[] {HOST});
        final MatrixStoreConnection conn = b.build();
        // Once built, the builder refuses further settings with IllegalStateException.
        ObjectTest.fails(IllegalStateException.class, 0, () -> b.withClusterId(CLUSTER_ID));
        // A MatrixStore without credentials is refused with IllegalArgumentException.
        ObjectTest.fails(IllegalArgumentException.class, 0, () -> MatrixStore.builder().withConnection(conn).build());
        ObjectTest.fails(IllegalArgumentException.class, 0, () -> Credentials.newUsernamePasswordCredentials(null, "x"));
        // build fails with IOException for this host, where the test expects no server to answer.
        ObjectTest.fails(IOException.class, 0, () -> MatrixStoreConnection.builder().withHosts(new String[] {"127.0.0.254"}).build());
        conn.close();
        final MatrixStore ms = login(Credentials.newUsernamePasswordCredentials(USER_LOGIN, USER_PASSWORD));
        ObjectTest.fails(IllegalArgumentException.class, 0, () -> ms.openVault(""));
        final IdentityManagement iam = ms.getIdentityManagement();
        ObjectTest.fails(IllegalArgumentException.class, 0, () -> iam.retrieveAccessKey(""));
        ObjectTest.fails(IllegalArgumentException.class, 0, () -> iam.getAppCapabilities(null));
        ObjectTest.fails(IllegalArgumentException.class, 0, () -> iam.changePassword(null));
        // The plain user gets server code 301 both for reading an access key and for creating an
        // object; its capabilities above show it cannot write.
        ObjectTest.fails(IOException.class, 301, () -> iam.retrieveAccessKey(ACCESS_KEY_ID));
        final Vault vault = ms.openVault(VAULT_ID);
        ObjectTest.fails(IOException.class, 301, () -> vault.createObject());
        vault.dispose();
        // After dispose, the vault refuses getClient.
        ObjectTest.fails(IllegalStateException.class, 0, () -> vault.getClient());
        ms.closeConnection();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void deprecatedOpenVaultWithAccessKey() throws IOException {
        // The deprecated static path opens a vault in one call from the host, cluster id, vault id
        // and access key pair.
        Vault vault = MatrixStore.openVault(new UserInfo(HOST, CLUSTER_ID, VAULT_ID, ACCESS_KEY_ID, ACCESS_KEY_SECRET));
        MxsObject o = vault.createObject();
        assertTrue(o.exists());
        o.delete();
        vault.dispose();
    }
}
