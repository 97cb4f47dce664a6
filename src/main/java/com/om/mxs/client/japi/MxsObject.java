package com.om.mxs.client.japi;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.japi.async.OperationInitResult;
import com.om.mxs.client.japi.data.NewObjectOutputStream;
import com.om.mxs.client.japi.data.ObjectEventNotifier;
import com.om.mxs.client.japi.data.ReadableObjectChannel;
import com.om.mxs.client.japi.data.ReadableSeekableObjectChannel;
import com.om.mxs.client.japi.data.SeekableObjectChannel;
import com.om.mxs.client.japi.data.TruncableObjectChannel;
import com.om.mxs.client.japi.data.WritableObjectChannel;
import com.om.mxs.client.japi.metadata.AttributeViewBridge;
import com.om.mxs.client.japi.metadata.MXFSFileAttributeViewImpl;
import com.om.mxs.client.japi.utils.MetadataUtils;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;
import java.util.Set;

/**
 * A class representing a MatrixStore object.
 * The instances of this object can be created only by a vault.
 *
 */
public class MxsObject {


    private final Vault _vault;
    private final AttributeViewBridge _userMetadataView;
    private final MXFSFileAttributeView _mxfsMetadataView;

    /**
     * Null until the object exists. Once set, the event listener never changes it.
     */
    private String _objectId = null;
    private ObjectEventNotifier.ObjectEventListener _eventListener = null;

    MxsObject(Vault vault) {
        this(vault, null);
    }

    MxsObject(Vault vault, String id) {
        _vault = vault;
        _objectId = id;
        // The views receive this object before the constructor finishes. At this point
        // _eventListener is still null.
        _userMetadataView = (AttributeViewBridge) AttributeViewBridge.getInstance(this); // passing *this
        _mxfsMetadataView = new MXFSFileAttributeViewImpl(this); // passing *this
        // Passed to the output streams and channels. The first objectCreated sets the id on both
        // this object and the user metadata view, so later attribute calls target the new object;
        // any later notification is ignored.
        _eventListener = new ObjectEventNotifier.ObjectEventListener() {
            @Override
            public void objectCreated(String objectId) {
                if (getId() == null) {
                    setId(objectId);
                    _userMetadataView.setObjectId(objectId);
                }
            }
        };
    }

    /**
     * Returns the object identifier.
     * <br>
     * The identifier is {@code null} for non-existing objects to be created.
     * The identifier is automatically set for data-output streams.
     * <br>
     * Object id for seekable channel CREATE mode is <code>null</code> until the object is created <code>(close)</code>,
     * after that the id is automatically set by seekable channel implementation only in case of successful <code>close()</code>.
     *
     * @return the string object representation or {@code null} for non-existing objects
     */
    public String getId() {
        return _objectId;
    }

    private void setId(String id) {
        _objectId = id;
    }

    public Vault getVault() {
        return _vault;
    }

    /**
     * Check whether the object already exists
     *
     * @return true if the object really exists, false otherwise
     * @throws IOException in case of issues with I/O operations
     */
    public boolean exists() throws IOException {
        // A null id returns false without contacting the server. Otherwise a successful read of
        // "__mxs__length" counts as proof that the object exists.
        try {
            boolean result = false;
            if (_objectId != null) {
                try {
                    _userMetadataView.readLong("__mxs__length");
                    result = true;
                    return result;
                }
                catch (IOException e) {
                    Throwable cause = e.getCause();
                    if (cause != null && cause instanceof TaggedIOException) {
                        TaggedIOException te = (TaggedIOException) cause;
                        // A tombstone or an invalid-object error means the object is absent. Only
                        // the direct cause is examined.
                        if (te.getError() == MxsErrors.MXSERR_TOMBSTONE || te.getError() == MxsErrors.MXSERR_INVALIDOBJECT)
                                /* when trying to describe an object that doesnt exist at all */
                            return false;
                        if (te.getError() == 311)
                                    /* when trying to describe an object that is offline*/
                            return true;
                    }

                    // Any other failure propagates, after wrapping in the outer catch.
                    throw e;
                }
            }
            return result;
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Deletes permanently the current object
     *
     * @throws IOException in case of issues
     */
    public void delete() throws IOException {
        try {
            _vault.getClient().deleteObject(_objectId);
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Deletes forcefully the current object
     *
     * @throws IOException in case of issues
     */
    public void deleteForcefully() throws IOException {
        try {
            _vault.getClient().deleteObjectForcefully(_objectId);
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Returns the attribute view of the current object; always the same instance.
     * <p>
     * </p>
     * The returned attribute view instance will be used to retrieve, search (leverage the index engine) and manage
     * attributes of the the current Object.
     *
     * @return AttributeView instance to access to user attributes
     *
     *
     */
    synchronized public ObjectTypedAttributeView getAttributeView() {
        return _userMetadataView;
    }

    /**
     * Returns the AttributeView for MXFS attributes of the current object; always the same instance.
     * <p>
     * </p>
     * The returned attribute view instance will be used to retrieve, search (leverage the index engine) and manage
     * file attributes of the the current object.
     *
     * @return AttributeView instance to access to MXFS specific attributes
     *
     *
     */
    synchronized public MXFSFileAttributeView getMXFSFileAttributeView() {
        return _mxfsMetadataView;
    }

    /**
     * Creates a new read-only data-input stream to read the content of this object.
     * <br>
     * Use this method in case readChunk size is not required in order to allow the implementation to set a default value.
     * Use the other signature otherwise.
     *
     * @return MxsInputStream a stream to read from MXS resources
     * @throws java.io.IOException
     */
    public MxsInputStream newInputStream() throws IOException {

        try {
            // Reads from offset 0 with a default chunk of 1024 * 1024 = 1,048,576 bytes.
            return new MxsInputStreamImpl(_vault.getClient().createInputStream(_objectId, 0L, 1024 * 1024));
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Creates a new read-only data-input stream to read the content of this object
     *
     * @param readChunkSize the chunk size in bytes to use when reading objects
     * @return MxsInputStream a stream to read from MXS resources
     * @throws java.io.IOException
     */
    public MxsInputStream newInputStream(int readChunkSize) throws IOException {

        try {
            return new MxsInputStreamImpl(_vault.getClient().createInputStream(_objectId, 0L, readChunkSize));
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Create a new writable data-output stream used to:
     * <br>
     * - create a new object (object id not set) <br>
     * - append data to an already existing object (object id set)<br>
     * <p>
     * </p>
     * In CREATE mode:
     * <br>
     * If an object did not previously exist, the default attribute view is used to set it attributes.
     * <p>
     * </p>
     * In APPEND mode:
     * <br>
     * In this mode, attributes are ignored.
     *
     * @return a stream to write data to MXS resources
     * @throws IOException
     *
     */
    public MxsOutputStream newOutputStream() throws IOException {

        try {
            // Mode 1 creates and mode 2 appends. Attributes from the user metadata view are sent
            // only when creating; appending sends null.
            int mode = 1;
            com.om.mxs.client.Attribute[] attributes = null;
            if (_objectId == null) { // create
                Attribute[] localAttributes = _userMetadataView.set(20).toArray(new Attribute[0]);
                attributes = MetadataUtils.toInternalAttributeArray(localAttributes);
            }
            else { // append
                mode = 2;
            }

            // Because the stream carries the event listener, getId becomes non-null once the
            // server reports the object created.
            return new NewObjectOutputStream(_vault.getClient().createOutputStream(_objectId, 0L, attributes, mode), _eventListener);
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Create a new ByteChannel that will be used to configure a channel for reading, writing or creating objects.
     *
     * @param option an enumeration indicating the usage of the new channel
     * @return a <code>MxsByteChannel</code> configured for reading, writing or creating objects
     * @throws IOException in case of issues
     */
    public MxsByteChannel newObjectChannel(AccessOption option) throws IOException {
        try {
            // Uses the same 1,048,576-byte default chunk as newInputStream.
            return newObjectChannel(option, 1024 * 1024);
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Create a new ByteChannel that will be used to configure a channel for reading, writing or creating objects.
     *
     * @param option        an enumeration indicating the usage of the new channel
     * @param readChunkSize the chunk size in bytes to use when reading objects
     * @return a <code>MxsByteChannel</code> configured for reading, writing or creating objects
     * @throws IOException in case of issues
     */
    public MxsByteChannel newObjectChannel(AccessOption option, int readChunkSize) throws IOException {
        try {
            switch (option) {
                case CREATE: {
                    // CREATE requires no id and WRITE requires one; otherwise "Invalid option" is
                    // thrown. READ performs no id check here.
                    if (_objectId != null)
                        throw new IOException("Invalid option");
                    Attribute[] localAttributes = _userMetadataView.set(20).toArray(new Attribute[0]);
                    com.om.mxs.client.Attribute[] attributes = MetadataUtils.toInternalAttributeArray(localAttributes);
                    int mode = 1; // create  mode
                    return new WritableObjectChannel(_vault.getClient().createOutputStream(_objectId, 0L, attributes, mode), _eventListener);
                }

                case READ:
                    return new ReadableObjectChannel(_vault.getClient().createInputStream(_objectId, 0L, readChunkSize));

                case WRITE: {
                    if (_objectId == null)
                        throw new IOException("Invalid option");
                    com.om.mxs.client.Attribute[] attributes = null;
                    int mode = 2; // append mode
                    return new WritableObjectChannel(_vault.getClient().createOutputStream(_objectId, 0L, attributes, mode), _eventListener);
                }
                // Any other option, such as TRUNCATE, is rejected for non-seekable channels.
                default:
                    throw new IOException("Invalid option: " + option);
            }
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }


    public SeekableByteChannel newSeekableObjectChannel(Set<AccessOption> options) throws IOException {
        try {
            return newSeekableObjectChannel(options, 1024 * 1024);
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * If the set has exactly one element, READ and TRUNCATE get dedicated channels, and any other
     * single option falls through. TRUNCATE combined with anything else is rejected. For example,
     * {READ, WRITE} opens a SeekableObjectChannel without attributes. An empty set takes that same
     * path.
     */
    public SeekableByteChannel newSeekableObjectChannel(Set<AccessOption> options, int readChunkSize) throws IOException {
        try {
            if (options.size() == 1) {
                // Takes the only element of the set.
                AccessOption option = options.toArray(new AccessOption[0])[0];
                switch (option) {
                    case READ:
                        return new ReadableSeekableObjectChannel(getVault(), _objectId, readChunkSize);
                    case TRUNCATE:
                        return new TruncableObjectChannel(getVault(), _objectId);
                    default:
                        break;
                }
            }
            else {
                if (options.contains(AccessOption.TRUNCATE)) {
                    throw new IOException("Invalid combination of TRUNCATE option");
                }
            }
            SeekableByteChannel channel;
            // CREATE anywhere in the set sends the view's attributes. getId still returns null
            // here until the object is created.
            if (options.contains(AccessOption.CREATE)) {
                Attribute[] localAttributes = _userMetadataView.set(20).toArray(new Attribute[0]);
                com.om.mxs.client.Attribute[] attributes = MetadataUtils.toInternalAttributeArray(localAttributes);
                channel = new SeekableObjectChannel(getVault(), getId(), _eventListener, attributes);
            }
            else {
                channel = new SeekableObjectChannel(getVault(), _objectId, _eventListener);
            }
            return channel;

        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Make the online content offline and free up storage space.
     * If an application Id is given, it is first stored in the MXS_APPLICATION_ID attribute.
     *
     * @param applicationId owner of the process initiating the operation
     * @throws IOException in case of issues
     */
    public void makeOffline(String applicationId) throws IOException {

        try {
            // The application id is written first. If that write fails, the offline request is
            // never sent.
            if (applicationId != null) {
                _userMetadataView.writeString("MXS_APPLICATION_ID", applicationId);
            }
            _vault.getClient().makeOffline(_objectId);
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Start to get back the offline content.
     *
     * @return a stream to write the data to
     * @throws IOException in case of issues
     */
    public MxsOutputStream makeOnline() throws IOException {

        try {
            // The content to restore is written to the returned stream.
            return new MxsOutputStreamImpl(_vault.getClient().makeOnline(_objectId));
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Start to get back the offline content asynchronously -- returns immediately
     * @return OperationInitResult to retrieve operation status
     * @throws IOException in case of issues preventing to start the operation
     */
    public OperationInitResult submitMakeOnline() throws IOException {

        try {
            // Returns as soon as the operation starts; its progress is read through the returned
            // result.
            return _vault.getClient().initiateDestubbing(_objectId);
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Whether the current online/offline state of the object
     *
     * @return true if the object content is online
     * @throws IOException in case of issues
     */
    public boolean isOnline() throws IOException {
        try {
            // A null id returns false without contacting the server; isIndexed and hasReplicaCopy
            // behave the same way.
            boolean result = false;
            if (_objectId != null) {
                result = _userMetadataView.readBoolean("__mxs__online");
            }
            return result;
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Whether the current index/non-indexing state of the object
     *
     * @return true if the object metadata are indexed for search
     * @throws IOException in case of issues
     */
    public boolean isIndexed() throws IOException {
        try {
            boolean result = false;
            if (_objectId != null) {
                result = _userMetadataView.readBoolean("__mxs__indexed");
            }
            return result;
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Asks if the given object has a local replica copy
     *
     * @return <code>true</code> if the current object has a local replica copy, <code>false</code> otherwise
     * @throws IOException
     */
    public boolean hasReplicaCopy() throws IOException {
        try {
            boolean hasReplica = false;
            if (_objectId != null) {
                hasReplica = _userMetadataView.readBoolean("__mxs__objecthasreplica");

            }
            return hasReplica;
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }
    /**
     * Marks given object as reducible to single instance
     *
     * @throws IOException
     */
    public void markReducibleToSingleInstance() throws IOException {
        try {
            _vault.getClient().markReducibleToSingleInstance(_objectId);
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Determines if given object is marked to be reduced to single instance
     *
     * If for given object the mark has not been set this method returns false
     *
     * @return <code>true</code> if the object has been marked, <code>false</code> otherwise
     * @throws IOException
     */
    public boolean isMarkedReducibleToSingleInstance() throws IOException {
        try {
            // A null id returns false. An attribute that was never set also yields false, and any
            // other error is rethrown wrapped.
            if (_objectId == null) {
                return false;
            }
            return _userMetadataView.readBoolean("__mxs__reducibleToSingleInstance");
        }
        catch (IOException e) {
            if (e.getCause() instanceof TaggedIOException) {
                // 316: system attribute not set
                if (((TaggedIOException) e.getCause()).getError() == MxsErrors.MXSERR_INVALIDATTRIBUTE) {
                    return false;
                }
            }
            throw ExceptionUtils.wrap(e);
        }
    }

}
