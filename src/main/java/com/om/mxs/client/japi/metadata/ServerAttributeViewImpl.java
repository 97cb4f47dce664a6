/*
 * Reads and writes attributes of one stored object directly through the vault's client, with no
 * local caching. Each call resolves the client from the vault again and addresses the object by
 * its id. Typed getters pass a default through to the client. Every typed setter builds an
 * Attribute and funnels it into the private setAttribute(Attribute, boolean), which sets the
 * content-DB flag before sending it. The three-argument setters reuse the searchable flag for
 * content-DB searchability.
 */
package com.om.mxs.client.japi.metadata;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.Client;
import com.om.mxs.client.japi.Utils;
import com.om.mxs.client.japi.Vault;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Attribute view which reads/writes to/from SDK
 */
class ServerAttributeViewImpl implements ObjectTypedAttributeViewImpl {
    private final Vault vault;
    private final String objectId;

    public ServerAttributeViewImpl(Vault vault, String id) {
        this.vault = vault;
        this.objectId = id;
    }

    /**
     * The client is looked up on every call rather than stored, so each operation uses whatever
     * client the vault holds at that time.
     */
    private Client getClient() {
        return Utils.getVaultClient(vault);
    }

    @Override
    public String getAttribute(String name, String defaultValue) throws IOException {
        // The client's result is cast to String, so this overload is meant for attributes stored
        // as strings.
        return (String) getClient().getAttribute(objectId, name, defaultValue);
    }

    @Override
    public String getTextAttribute(String name) throws IOException {
        // An absent text attribute reads as "", never null.
        return getAttribute(name, "");
    }

    @Override
    public boolean getAttribute(String name, boolean defaultValue) throws IOException {
        return getClient().getAttribute(objectId, name, defaultValue);
    }

    @Override
    public int getAttribute(String name, int defaultValue) throws IOException {
        return getClient().getAttribute(objectId, name, defaultValue);
    }

    @Override
    public long getAttribute(String name, long defaultValue) throws IOException {
        return getClient().getAttribute(objectId, name, defaultValue);
    }

    @Override
    public float getAttribute(String name, float defaultValue) throws IOException {
        return getClient().getAttribute(objectId, name, defaultValue);
    }

    @Override
    public void setAttribute(String name, String value, boolean searchable) throws IOException {
        // Passing searchable twice makes the attribute searchable in the content DB exactly when
        // it is searchable at all.
        setAttribute(name, value, searchable, searchable);
    }

    @Override
    public void setAttribute(String name, String value, boolean searchable, boolean searchableInContentDB) throws IOException {
        Attribute attr = new Attribute(name, value, searchable);
        setAttribute(attr, searchableInContentDB);
    }

    @Override
    public void setTextAttribute(String name, String value) throws IOException {
        // Unlike the other short forms, text attributes default to searchable in both places.
        setTextAttribute(name, value, true, true);
    }

    @Override
    public void setTextAttribute(String name, String value, boolean searchable, boolean searchableInContentDB) throws IOException {
        // Wrapping the value in Attribute.Text marks it as text instead of a plain string value,
        // which is what the two-argument text setter relies on.
        Attribute attr = new Attribute(name, new Attribute.Text(value), searchable);
        setAttribute(attr, searchableInContentDB);
    }

    @Override
    public void setAttribute(String name, boolean value, boolean searchable) throws IOException {
        setAttribute(name, value, searchable, searchable);
    }

    @Override
    public void setAttribute(String name, boolean value, boolean searchable, boolean searchableInContentDB) throws IOException {
        Attribute attr = new Attribute(name, value, searchable);
        setAttribute(attr, searchableInContentDB);
    }

    @Override
    public void setAttribute(String name, int value, boolean searchable) throws IOException {
        setAttribute(name, value, searchable, searchable);
    }

    @Override
    public void setAttribute(String name, int value, boolean searchable, boolean searchableInContentDB) throws IOException {
        Attribute attr = new Attribute(name, value, searchable);
        setAttribute(attr, searchableInContentDB);
    }

    @Override
    public void setAttribute(String name, long value, boolean searchable) throws IOException {
        setAttribute(name, value, searchable, searchable);
    }

    @Override
    public void setAttribute(String name, long value, boolean searchable, boolean searchableInContentDB) throws IOException {
        Attribute attr = new Attribute(name, value, searchable);
        setAttribute(attr, searchableInContentDB);
    }

    @Override
    public void setAttribute(String name, float value, boolean searchable) throws IOException {
        setAttribute(name, value, searchable, searchable);
    }

    @Override
    public void setAttribute(String name, float value, boolean searchable, boolean searchableInContentDB) throws IOException {
        Attribute attr = new Attribute(name, value, searchable);
        setAttribute(attr, searchableInContentDB);
    }

    @Override
    public void removeAttribute(String name) throws IOException {
        getClient().removeAttribute(objectId, name);
    }

    @Override
    public Set<Attribute> set(int atOnce) throws IOException {
        return getClient().getAttributes(objectId, atOnce);
    }

    @Override
    public Iterator<Attribute> iterator(int atOnce) throws IOException {
        return getClient().getAttributesIterator(objectId, atOnce);
    }

    @Override
    public List<String> list() throws IOException {
        List<String> result = new ArrayList<String>();
        // An object with more attributes than this batch gets a shortened key list.
        Set<Attribute> attributes = getClient().getAttributes(objectId, 100); // fetch first 100
        for (Attribute attr : attributes) {
            result.add(attr.getKey());
        }
        return result;
    }

    @Override
    public ByteBuffer getAttribute(String name, ByteBuffer dst) throws IOException {
        // If the attribute is absent, dst is returned unchanged. Otherwise the bytes are written
        // at dst's position, which then advances, so the caller must flip dst before reading. A
        // value longer than dst.remaining() makes put throw BufferOverflowException.
        byte data[] = getClient().getAttribute(objectId, name);
        if (data != null) {
            dst.put(data);
        }

        return dst;
    }

    @Override
    public int size(String name) throws IOException {
        // TODO implement size()
        return 0;
    }

    @Override
    public void setAttribute(String name, ByteBuffer src, boolean searchable) throws IOException {
        setAttribute(name, src, searchable, searchable);
    }

    @Override
    public void setAttribute(String name, ByteBuffer src, boolean searchable, boolean searchableInContentDB) throws IOException {
        Attribute attr = null;

        if (src != null) {
            // Only the remaining bytes are copied, and src is consumed. For example, position 2
            // and limit 10 copies 8 bytes and leaves src.remaining() at 0.
            byte[] data = new byte[src.remaining()];
            src.get(data);
            attr = new Attribute(name, data, searchable);
        } else {
            // A null buffer is passed on as a null value instead of being copied.
            attr  = new Attribute(name, src, searchable);
        }

        setAttribute(attr, searchableInContentDB);
    }

    private void setAttribute(Attribute attr, boolean searchableInContentDB) throws IOException {
        // The flag must be set before addAttribute, because the attribute is sent to the client in
        // that call.
        attr.setSearchableInContentDb(searchableInContentDB);
        getClient().addAttribute(objectId, attr);
    }

    @Override
    public void setAttribute(Attribute attribute) throws IOException {
        // The attribute is sent exactly as given; its content-DB flag is not changed here.
        getClient().addAttribute(objectId, attribute);
    }

    @Override
    public void setAttributes(Collection<Attribute> attributes) throws IOException {
        // The whole collection goes to the client in one addAttribute call, as an array.
        getClient().addAttribute(objectId, attributes.toArray(new Attribute[attributes.size()]));
    }
}
