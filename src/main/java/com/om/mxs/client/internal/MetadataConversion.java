package com.om.mxs.client.internal;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.stubs.attributeV2;
import com.om.mxs.client.stubs.mxsAttributeV2;
import com.om.mxs.client.stubs.mxsBool;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsMetadataListV2;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to convert between ONCRPC and client metadata classes
 */
public class MetadataConversion {

	/**
	 * Shared flag instances are reused for every encoded attribute.
	 */
	private static final mxsBool BOOL_FALSE = new mxsBool(false);
	private static final mxsBool BOOL_TRUE = new mxsBool(true);

	private MetadataConversion() {}

	
	public static mxsMetadataListV2 encodeToList(Attribute[] attrs) {
		return new mxsMetadataListV2(encodeToArray(attrs));
	}
	
	/** Encodes an array of attributes */
	private static mxsAttributeV2[] encodeToArray(Attribute[] attributes) {
		// A null array encodes as an empty list, not null.
		if (attributes == null) {
			return new mxsAttributeV2[0];
		}
		
		final mxsAttributeV2[] result = new mxsAttributeV2[attributes.length];
		for (int i = 0; i < attributes.length ; i++) {
			result[i] = encode(attributes[i]);
		}
		return result;
	}

	public static mxsAttributeV2 encode(Attribute attribute) {
		final attributeV2 attr = new attributeV2();
		// The key is sent as UTF-8 bytes, and decode reads it back with the same charset.
		attr.key = encode(attribute.getKey());
		attr.value = new mxsBytes(attribute.getEncodedValue());
		attr.searchable = attribute.isSearchable() ? BOOL_TRUE : BOOL_FALSE;
		attr.searchableInCDB = attribute.isSearchableInContentDb() ? BOOL_TRUE : BOOL_FALSE;
		return new mxsAttributeV2(attr);
	}

	public static mxsBytes encode(String s) {
		mxsBytes result = null;
		try {
			result = new mxsBytes(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected to happen.
			throw new RuntimeException(e);
		}
		return result;
	}

	/** Decodes an array of attributes */
	public static Attribute[] decode(mxsAttributeV2[] attributes) {
		// Unlike decodeAsMap, a null array throws NullPointerException here.
		final Attribute[] attrs = new Attribute[attributes.length];
		for (int i = 0; i < attributes.length; i++) {
			attrs[i] = decode(attributes[i]);
		}
		return attrs;
	}

	public static Attribute decode(mxsAttributeV2 attribute) {
		final String key;
		try {
			key = new String(attribute.value.key.value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage());
		}
		return Attribute.decodeAttribute(key, attribute.value.value.value, attribute.value.searchable.value, attribute.value.searchableInCDB.value);
	}


	/** Adds the decoded attributes to the collection, skipping those with an empty value */
	public static void populateExcludeRemoved(Collection<Attribute> c, mxsAttributeV2[] attributes) {
		for (int i = 0; i < attributes.length; i++) {
			if (attributes[i].value.value.value.length != 0) { //an empty value marks a removed attribute
				final Attribute a = decode(attributes[i]);
				c.add(a);
			}
		}
	}
	
	
	/**
	 * Returns an immutable empty map for null input, so callers must not add to that result.
	 */
	public static Map<String, Attribute> decodeAsMap(mxsAttributeV2[] attributes) {
		if (attributes == null) {
			return Collections.emptyMap();
		}
		final Map<String, Attribute> res = new HashMap<String, Attribute>();
		for (mxsAttributeV2 mxsattr : attributes) {
			final Attribute a = decode(mxsattr);
			// If two attributes share a key, the later one replaces the earlier one.
			res.put(a.getKey(), a);
		}
		return res;
	}
}
