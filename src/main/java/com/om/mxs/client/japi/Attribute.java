package com.om.mxs.client.japi;

import java.nio.ByteBuffer;

/**
 * An attribute (key and typed value) of a MatrixStore object, as the public API sees it.
 * <br>
 * It wraps the attribute the client library sends and receives ({@link com.om.mxs.client.Attribute});
 * attributes built here are searchable.
 */
public class Attribute {

    private final com.om.mxs.client.Attribute _attribute;

    public Attribute(com.om.mxs.client.Attribute attribute) {
        _attribute = attribute;
    }

    public Attribute(String key, String value) {
        this(new com.om.mxs.client.Attribute(key, value, true));
    }

    public Attribute(String key, boolean value) {
        this(new com.om.mxs.client.Attribute(key, value, true));
    }

    public Attribute(String key, int value) {
        this(new com.om.mxs.client.Attribute(key, value, true));
    }

    public Attribute(String key, long value) {
        this(new com.om.mxs.client.Attribute(key, value, true));
    }

    /**
     * @param value the bytes between the buffer's position and its limit; the buffer itself is left unchanged
     */
    public Attribute(String key, ByteBuffer value) {
        this(new com.om.mxs.client.Attribute(key, toBytes(value), true));
    }

    private static byte[] toBytes(ByteBuffer value) {
        if (value == null) {
            return null;
        }
        ByteBuffer copy = value.duplicate();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return bytes;
    }

    public String getKey() {
        return _attribute.getKey();
    }

    /**
     * @return the value: a String, Boolean, Integer, Long, Float, Double or byte[]; null if it has none
     */
    public Object getValue() {
        return _attribute.getValue();
    }

    /**
     * @return the value, or <code>defaultValue</code> if the attribute has none
     */
    public Object getValue(Object defaultValue) {
        return _attribute.getValue(defaultValue);
    }

    public com.om.mxs.client.Attribute getInternalAttribute() {
        return _attribute;
    }

    @Override
    public String toString() {
        return getKey() + "=" + getValue();
    }
}
