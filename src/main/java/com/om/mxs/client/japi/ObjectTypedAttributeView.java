package com.om.mxs.client.japi;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Set;

/**
 * Typed view of the user attributes of an object ({@link MxsObject#getAttributeView()}).
 * <br>
 * Attributes written before the object exists are sent when it is created; after that each call goes to the server.
 * Reading an attribute that is not set is an error.
 */
public interface ObjectTypedAttributeView {

    /**
     * @param atOnce how many attributes to fetch per request
     * @return all the attributes of the object
     */
    Set<Attribute> set(int atOnce) throws IOException;

    /**
     * @return an iterator over all the attributes of the object, fetched page by page
     */
    Iterator<Attribute> iterator() throws IOException;

    /**
     * Reads the bytes of an attribute's value (the raw bytes for a byte[] value, UTF-8 for a string) into dst.
     *
     * @return the number of bytes put into dst
     */
    int read(String name, ByteBuffer dst) throws IOException;

    long readLong(String name) throws IOException;

    boolean readBoolean(String name) throws IOException;

    String readString(String name) throws IOException;

    void writeString(String name, String value) throws IOException;

    void writeBoolean(String name, boolean value) throws IOException;

    void writeInt(String name, int value) throws IOException;
}
