package com.om.mxs.client;

/**
 * A search term on one attribute: key, value and comparison. The value travels in the typed encoding of attribute
 * values ({@link TypedAttribute}), the one the server decodes.
 */
class SimpleSearchTerm extends SearchTerm {

    private final String _key;
    private final byte[] _encodedValue;
    private final SimpleSearchOp _op;

    /** A term with a value that is already encoded (as it comes from the wire). */
    SimpleSearchTerm(String fullKey, byte[] fullValue) {
        this(fullKey, fullValue, true, SimpleSearchOp.EQ);
    }

    SimpleSearchTerm(String key, Object value) {
        this(key, value, false, SimpleSearchOp.EQ);
    }

    SimpleSearchTerm(Attribute attribute) {
        this(attribute.getKey(), attribute.getEncodedValue(), true, SimpleSearchOp.EQ);
    }

    /**
     * @param encoded true when value is a byte[] holding the value already encoded, false to encode value
     * @param op the comparison
     */
    SimpleSearchTerm(String key, Object value, boolean encoded, SimpleSearchOp op) {
        _key = key;
        _op = op;
        if (encoded) {
            _encodedValue = (byte[]) value;
        } else {
            _encodedValue = new Attribute(key, value, false).getEncodedValue();
        }
    }

    String getKey() {
        return _key;
    }

    Object getValue() {
        return TypedAttribute.getTypedData(_encodedValue);
    }

    byte[] getEncodedValue() {
        return _encodedValue;
    }

    SimpleSearchOp getOperation() {
        return _op;
    }
}
