/*
 * Holds an object's attributes in a local ordered map while it has no id, then forwards every call
 * to a server view once it has one. The check on _server decides which side a call uses. Typed
 * reads and writes convert between the client's attributes and the public ones through
 * Utils.toAttribute. Writes all go through the private write with searchable set to true.
 * setObjectId switches the view from the local map to the server, and every public method that
 * touches _server or _pending locks the instance.
 */
package com.om.mxs.client.japi.metadata;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.client.japi.ObjectTypedAttributeView;
import com.om.mxs.client.japi.Utils;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The public attribute view of an object ({@link MxsObject#getAttributeView()}).
 * <br>
 * While the object does not exist yet (no id), the attributes written are kept here and go with the create;
 * once the id is set, every call goes to the server ({@link ServerAttributeViewImpl}).
 * Attributes written through this view are searchable.
 */
public class AttributeViewBridge implements ObjectTypedAttributeView {

    /** How many attributes {@link #iterator()} fetches per request. */
    private static final int ITERATOR_AT_ONCE = 100;

    private final MxsObject _object;
    /** attributes written while the object has no id */
    private final Map<String, com.om.mxs.client.Attribute> _pending = new LinkedHashMap<String, com.om.mxs.client.Attribute>();
    /**
     * Null while the object has no id; once set by the constructor or setObjectId it is never
     * reset to null.
     */
    private ObjectTypedAttributeViewImpl _server;

    private AttributeViewBridge(MxsObject object) {
        _object = object;
        // An object that already has an id skips the local map entirely.
        if (object.getId() != null) {
            _server = new ServerAttributeViewImpl(object.getVault(), object.getId());
        }
    }

    public static ObjectTypedAttributeView getInstance(MxsObject object) {
        return new AttributeViewBridge(object);
    }

    /**
     * Tells the view that its object now exists with the given id.
     */
    public synchronized void setObjectId(String objectId) {
        _server = new ServerAttributeViewImpl(_object.getVault(), objectId);
        // After the switch, values written before the id was known can no longer be read from this
        // view except through the server.
        _pending.clear();
    }

    @Override
    public synchronized Set<Attribute> set(int atOnce) throws IOException {
        // LinkedHashSet keeps the order attributes were written locally or returned by the server;
        // atOnce is ignored in the local case.
        Set<Attribute> result = new LinkedHashSet<Attribute>();
        if (_server == null) {
            for (com.om.mxs.client.Attribute attr : _pending.values()) {
                result.add(Utils.toAttribute(attr));
            }
        } else {
            for (com.om.mxs.client.Attribute attr : _server.set(atOnce)) {
                result.add(Utils.toAttribute(attr));
            }
        }
        return result;
    }

    @Override
    public synchronized Iterator<Attribute> iterator() throws IOException {
        if (_server == null) {
            // Local case: iterates a fresh set, so later writes do not disturb an iteration in
            // progress.
            return set(0).iterator();
        }
        final Iterator<com.om.mxs.client.Attribute> it = _server.iterator(ITERATOR_AT_ONCE);
        // Server case: elements are converted one by one as they are pulled, and removal is
        // refused.
        return new Iterator<Attribute>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Attribute next() {
                return Utils.toAttribute(it.next());
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public synchronized int read(String name, ByteBuffer dst) throws IOException {
        // The count is the change in dst's position: a 4-byte value put at position 10 leaves
        // position 14 and returns 4. A local attribute with a null value puts nothing and returns
        // 0.
        int start = dst.position();
        if (_server == null) {
            byte[] value = pending(name).getDecodedValue();
            if (value != null) {
                // ByteBuffer.put throws BufferOverflowException if dst has less room than the
                // value.
                dst.put(value);
            }
        } else {
            _server.getAttribute(name, dst);
        }
        return dst.position() - start;
    }

    @Override
    public synchronized long readLong(String name) throws IOException {
        if (_server == null) {
            // A name never written locally fails in pending before the cast is reached.
            return (Long) pending(name).getValue(0L);
        }
        return _server.getAttribute(name, 0L);
    }

    @Override
    public synchronized List<String> list() throws IOException {
        // Local case returns a copy of the names, in the order they were first written.
        return _server == null ? new ArrayList<String>(_pending.keySet()) : _server.list();
    }

    @Override
    public synchronized int readInt(String name) throws IOException {
        if (_server == null) {
            return (Integer) pending(name).getValue(0);
        }
        return _server.getAttribute(name, 0);
    }

    @Override
    public synchronized float readFloat(String name) throws IOException {
        if (_server == null) {
            return (Float) pending(name).getValue(0f);
        }
        return _server.getAttribute(name, 0f);
    }

    @Override
    public synchronized boolean readBoolean(String name) throws IOException {
        if (_server == null) {
            return (Boolean) pending(name).getValue(false);
        }
        return _server.getAttribute(name, false);
    }

    @Override
    public synchronized String readString(String name) throws IOException {
        if (_server == null) {
            return (String) pending(name).getValue();
        }
        return _server.getAttribute(name, (String) null);
    }

    @Override
    public void writeString(String name, String value) throws IOException {
        // Every typed write marks the attribute searchable.
        write(new com.om.mxs.client.Attribute(name, value, true));
    }

    @Override
    public void writeBoolean(String name, boolean value) throws IOException {
        write(new com.om.mxs.client.Attribute(name, value, true));
    }

    @Override
    public void writeInt(String name, int value) throws IOException {
        write(new com.om.mxs.client.Attribute(name, value, true));
    }

    @Override
    public void writeLong(String name, long value) throws IOException {
        write(new com.om.mxs.client.Attribute(name, value, true));
    }

    @Override
    public void writeFloat(String name, float value) throws IOException {
        write(new com.om.mxs.client.Attribute(name, value, true));
    }

    @Override
    public void writeText(String name, String value) throws IOException {
        write(com.om.mxs.client.Attribute.buildTextAttribute(name, value, true));
    }

    @Override
    public int write(String name, ByteBuffer src) throws IOException {
        // Consumes all of src: 8 remaining bytes are copied, src's position moves to its limit,
        // and 8 is returned.
        byte[] value = new byte[src.remaining()];
        src.get(value);
        write(new com.om.mxs.client.Attribute(name, value, true));
        return value.length;
    }

    @Override
    public synchronized void delete(String name) throws IOException {
        if (_server == null) {
            // Removing a name that was never written is a no-op on the map.
            _pending.remove(name);
        } else {
            _server.removeAttribute(name);
        }
    }

    private synchronized void write(com.om.mxs.client.Attribute attribute) throws IOException {
        if (_server == null) {
            // Writing a name again replaces its value but keeps its first place in the order,
            // since LinkedHashMap keeps insertion order on re-put.
            _pending.put(attribute.getKey(), attribute);
        } else {
            _server.setAttribute(attribute);
        }
    }

    /**
     * Not synchronized itself; it is only called from synchronized readers, which already hold the
     * lock on _pending.
     */
    private com.om.mxs.client.Attribute pending(String name) throws IOException {
        com.om.mxs.client.Attribute attr = _pending.get(name);
        if (attr == null) {
            // 316: attribute not set
            throw ExceptionUtils.wrap(new TaggedIOException(MxsErrors.MXSERR_INVALIDATTRIBUTE));
        }
        return attr;
    }
}
