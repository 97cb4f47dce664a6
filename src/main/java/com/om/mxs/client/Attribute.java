package com.om.mxs.client;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * An attribute as it travels to and from the server: a key, the value encoded with its type ({@link TypedAttribute})
 * and whether it is searchable, in the attribute index and in the content database.
 */
public class Attribute {

    /** A string value that is stored as text ({@link TypedAttribute#TYPE_TEXT}). */
    public static class Text {
        public final String value;

        public Text(String value) {
            this.value = value;
        }
    }

    private final String _key;
    private final byte[] _encodedValue;
    private final boolean _searchable;
    private boolean _searchableInContentDb;

    /** @param value a String, Boolean, Integer, Long, Float, Double, byte[], {@link Text}, other Serializable, or null */
    public Attribute(String key, Object value, boolean searchable) {
        this(key, encode(value), searchable, searchable);
    }

    /** @param encodedValue the value as encoded by {@link TypedAttribute#writeTypedData} */
    public Attribute(String key, byte[] encodedValue, boolean searchable, boolean searchableInContentDb) {
        _key = key;
        _encodedValue = encodedValue;
        _searchable = searchable;
        _searchableInContentDb = searchableInContentDb;
    }

    public static Attribute buildTextAttribute(String key, String value, boolean searchableInContentDb) {
        Attribute attr = new Attribute(key, new Text(value), true);
        attr.setSearchableInContentDb(searchableInContentDb);
        return attr;
    }

    public static Attribute decodeAttribute(String key, byte[] encodedValue, boolean searchable, boolean searchableInContentDb) {
        return new Attribute(key, encodedValue, searchable, searchableInContentDb);
    }

    private static byte[] encode(Object value) {
        int size = 16;
        if (value instanceof byte[]) {
            size += ((byte[]) value).length;
        } else if (value instanceof String) {
            size += ((String) value).length() * 3;
        } else if (value instanceof Text) {
            size += ((Text) value).value.length() * 3;
        }
        while (true) {
            ByteBuffer buffer = ByteBuffer.allocate(size);
            try {
                TypedAttribute.writeTypedData(value, buffer);
                return Arrays.copyOf(buffer.array(), buffer.position());
            } catch (BufferOverflowException e) {
                size *= 2;
            }
        }
    }

    public String getKey() {
        return _key;
    }

    public Object getValue() {
        return TypedAttribute.getTypedData(_encodedValue);
    }

    /** The value, or defaultValue when there is none. */
    public Object getValue(Object defaultValue) {
        return TypedAttribute.getTypedData(_encodedValue, defaultValue);
    }

    public byte[] getEncodedValue() {
        return _encodedValue;
    }

    /** The value without its type information: the bytes of a byte[] value, UTF-8 of a string, and so on. */
    public byte[] getDecodedValue() {
        Object value = getValue();
        if (value == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(_encodedValue.length);
        TypedAttribute.writeNonTypedData(value, buffer);
        return Arrays.copyOf(buffer.array(), buffer.position());
    }

    public boolean isSearchable() {
        return _searchable;
    }

    public boolean isSearchableInContentDb() {
        return _searchableInContentDb;
    }

    public void setSearchableInContentDb(boolean searchableInContentDb) {
        _searchableInContentDb = searchableInContentDb;
    }
}
