package com.om.mxs.client.japi.metadata;

import com.om.mxs.client.Attribute;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Typed access to the attributes of one object, in terms of the client's attributes
 * (implemented by {@link ServerAttributeViewImpl}; the public view is {@link AttributeViewBridge}).
 * A getter with a default value gives that value only if the attribute has no value; a missing attribute is an error.
 */
interface ObjectTypedAttributeViewImpl {

    String getAttribute(String name, String defaultValue) throws IOException;

    String getTextAttribute(String name) throws IOException;

    boolean getAttribute(String name, boolean defaultValue) throws IOException;

    int getAttribute(String name, int defaultValue) throws IOException;

    long getAttribute(String name, long defaultValue) throws IOException;

    float getAttribute(String name, float defaultValue) throws IOException;

    void setAttribute(String name, String value, boolean searchable) throws IOException;

    void setAttribute(String name, String value, boolean searchable, boolean searchableInContentDB) throws IOException;

    void setTextAttribute(String name, String value) throws IOException;

    void setTextAttribute(String name, String value, boolean searchable, boolean searchableInContentDB) throws IOException;

    void setAttribute(String name, boolean value, boolean searchable) throws IOException;

    void setAttribute(String name, boolean value, boolean searchable, boolean searchableInContentDB) throws IOException;

    void setAttribute(String name, int value, boolean searchable) throws IOException;

    void setAttribute(String name, int value, boolean searchable, boolean searchableInContentDB) throws IOException;

    void setAttribute(String name, long value, boolean searchable) throws IOException;

    void setAttribute(String name, long value, boolean searchable, boolean searchableInContentDB) throws IOException;

    void setAttribute(String name, float value, boolean searchable) throws IOException;

    void setAttribute(String name, float value, boolean searchable, boolean searchableInContentDB) throws IOException;

    void removeAttribute(String name) throws IOException;

    /** @param atOnce how many attributes to fetch per request */
    Set<Attribute> set(int atOnce) throws IOException;

    /** @param atOnce how many attributes to fetch per request */
    Iterator<Attribute> iterator(int atOnce) throws IOException;

    /** @return the attribute names */
    List<String> list() throws IOException;

    /** Puts the value's bytes into dst. */
    ByteBuffer getAttribute(String name, ByteBuffer dst) throws IOException;

    int size(String name) throws IOException;

    void setAttribute(String name, ByteBuffer src, boolean searchable) throws IOException;

    void setAttribute(String name, ByteBuffer src, boolean searchable, boolean searchableInContentDB) throws IOException;

    void setAttribute(Attribute attribute) throws IOException;

    void setAttributes(Collection<Attribute> attributes) throws IOException;
}
