/*
 * Declares every operation a caller runs against a cluster. Objects are named by string ids and
 * carry Attribute values. The caller fills in ConnectionInfo and ClientFactory copies its fields
 * into the client it builds. Calls that reach the server declare IOException for server or
 * transport failures, and getErrorCode turns such an exception into a number. Paged calls take an
 * atOnce count, and lookups come both as whole Sets and as Iterators.
 */
package com.om.mxs.client;

import com.om.mxs.client.japi.async.OperationInitResult;
import com.om.mxs.client.japi.cred.AccessKey;
import com.om.mxs.client.japi.cred.Credentials;
import com.om.mxs.client.japi.iam.AppCapability;
import com.om.mxs.client.japi.internal.AuthenticationSessionInfo;
import com.om.mxs.client.japi.internal.ListPrivilegesOnEntitiesRequest;
import com.om.mxs.client.japi.internal.ListPrivilegesOnEntitiesResult;
import com.om.mxs.client.rao.AsyncRWDriver;
import com.om.mxs.client.rao.AsyncReadWriteHandler;
import com.om.mxs.client.rao.RandomAccessObject;
import com.om.mxs.client.rao.RandomAccessObjectWithOffsets;
import com.om.mxs.util.OID;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Client of a MatrixStore cluster: objects, their content and attributes, searches, vault and cluster data, and the
 * session (authentication, logout). {@link InternalRpcClient} implements it; {@link ClientFactory} makes one.
 */
public interface Client {
    /** Where and how to connect: for {@link ClientFactory#createClient(ConnectionInfo)}. */
    class ConnectionInfo {
        /** Addresses (IPs or host names) of the cluster's nodes */
        public List<String> addresses;
        /**
         * Handed to the client as given; the String overload of ClientFactory.createClient turns a
         * null or empty id into null.
         */
        public OID clusterId;
        /** "arpc", "rpc", "srpc" or "asrpc" */
        public String protocol;
        /** The vault id */
        public String datastore;
        /**
         * User, password and vault go straight to the client; the other createClient overload
         * takes none of the three, leaving authenticate to supply credentials.
         */
        public String user;
        public String password;
        /** Set by the deprecated UserInfo path; this client makes no use of it */
        public boolean internal;
    }
    void dispose();
    OID getClusterId();
    String getUser();
    String getPwd();
    String[] getCluster();
    void setVerbose(boolean verbose);
    void setDebug(boolean debug);
    String getVault();
    boolean isConnected() throws IOException;
    long getClusterTime() throws IOException;
    /**
     * Three overloads: no content, content pulled from a ByteSource, or content plus initial
     * attributes; each returns the new object's id as a String.
     */
    String createObject() throws IOException;
    String createObject(ByteSource source) throws IOException;
    String createObject(ByteSource source, Attribute[] attributes) throws IOException;
    ObjectOutputStream createOutputStream(String objectId, long offset, Attribute[] attributes, int mode) throws IOException;
    ObjectInputStream createInputStream(String objectId, long offset) throws IOException;
    /**
     * readChunkBytes is the only difference from the two-argument form, which takes no chunk size.
     */
    ObjectInputStream createInputStream(String objectId, long offset, int readChunkBytes) throws IOException;
    AsyncRWDriver getAsyncReadDriver(String objectId, String mode, Attribute[] attrs, int blocks) throws IOException;
    AsyncReadWriteHandler getAsyncReadWriteHandler(String objectId, String mode, Attribute[] attrs, int blocks) throws IOException;
    RandomAccessObject getRandomAccessObject(String objectId, String mode) throws IOException;
    RandomAccessObject getRandomAccessObject(String objectId, String mode, int readChunkBytes, Attribute[] attrs) throws IOException;
    RandomAccessObjectWithOffsets getRandomAccessObjectWithOffsets(String objectId, String mode, Attribute[] attrs) throws IOException;
    /**
     * The overload is picked by the static type of defaultValue: getAttribute(id, key, 0) picks
     * the int version, 0L the long one and 0f the float one.
     */
    boolean getAttribute(String objectId, String key, boolean defaultValue) throws IOException;
    int getAttribute(String objectId, String key, int defaultValue) throws IOException;
    long getAttribute(String objectId, String key, long defaultValue) throws IOException;
    float getAttribute(String objectId, String key, float defaultValue) throws IOException;
    /**
     * With no default given, the value comes back as a byte array.
     */
    byte[] getAttribute(String objectId, String key) throws IOException;
    Object getClusterAttribute(String key, Object datatype) throws IOException;
    Object getAttribute(String objectId, String key, Object datatype) throws IOException;
    /**
     * The Set form returns all attributes at once, while the Iterator form hands them out one by
     * one; both take atOnce as a count per step.
     */
    Set<Attribute> getAttributes(String objectId, int atOnce) throws IOException;
    Iterator<Attribute> getAttributesIterator(String objectId, int atOnce) throws IOException;
    VaultStats getVaultStatistics() throws IOException;
    UserCapabilities getUserCapabilities() throws IOException;
    void addAttribute(String objectId, Attribute attribute) throws IOException;
    void addAttribute(String objectId, Attribute[] attributes) throws IOException;
    void updateAttribute(String objectId, Attribute attribute) throws IOException;
    void removeAttribute(String objectId, String key) throws IOException;
    /**
     * Lookups take either a single Attribute or a SearchTerm tree built from And, Or, Not and
     * simple terms.
     */
    Iterator<String> lookupObjectsIterator(int atOnce, Attribute attribute) throws IOException;
    Iterator<String> lookupObjectsIterator(int atOnce, SearchTerm term) throws IOException;
    Iterator<String> lookupAuditsIterator(int atOnce, SearchTerm term) throws IOException;
    Set<String> lookupObjects(int atOnce, Attribute attribute) throws IOException;
    Set<String> lookupObjects(int atOnce, SearchTerm term) throws IOException;
    /**
     * targetType is a plain int naming the kind of entity searched for; SearchAuditsCmd, for
     * example, passes 3 for audit entries.
     */
    Iterator<EntityInfo> createEntitySearchIterator(SearchTerm term, int targetType, int atOnce) throws IOException;
    /**
     * Content is handed to the ByteSync from objectOffset on; SimpleByteSync, for instance, asks
     * for at most 64 KiB per call and drops what it gets.
     */
    void importObject(String objectId, long objectOffset, ByteSync sync) throws IOException;
    void importObject(String objectId, long objectOffset, ByteSync sync, int readChunkSize) throws IOException;
    void deleteObject(String objectId) throws IOException;
    void deleteObjectForcefully(String objectId) throws IOException;
    int getErrorCode(IOException e);
    void makeOffline(String objectId) throws IOException;
    ObjectOutputStream makeOnline(String objectId) throws IOException;
    OperationInitResult initiateDestubbing(String objectId) throws IOException;
    boolean isDisposed();
    /**
     * authenticate, logout and changePassword act on the session; the new password arrives as a
     * char[] that the caller can overwrite after the call.
     */
    AuthenticationSessionInfo authenticate(Credentials cred) throws IOException;
    void logout();
    void changePassword(char[] pwd) throws IOException;
    ListPrivilegesOnEntitiesResult listPrivilegesOnEntities(ListPrivilegesOnEntitiesRequest req) throws IOException;
    AccessKey retrieveAccessKey(String accessKeyId) throws IOException;
    Set<AppCapability> getAppCapabilities(String appName) throws IOException;
    void markReducibleToSingleInstance(String objectId) throws IOException;
}

