package com.om.mxs.client.japi;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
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

    /** @return the names of the object's attributes */
    List<String> list() throws IOException;

    long readLong(String name) throws IOException;

    int readInt(String name) throws IOException;

    float readFloat(String name) throws IOException;

    boolean readBoolean(String name) throws IOException;

    String readString(String name) throws IOException;

    void writeString(String name, String value) throws IOException;

    void writeBoolean(String name, boolean value) throws IOException;

    void writeInt(String name, int value) throws IOException;

    void writeLong(String name, long value) throws IOException;

    void writeFloat(String name, float value) throws IOException;

    /** Writes a string value stored as text (read back with {@link #readString}). */
    void writeText(String name, String value) throws IOException;

    /**
     * Writes the bytes between src's position and its limit as a byte[] value.
     *
     * @return the number of bytes written
     */
    int write(String name, ByteBuffer src) throws IOException;

    /** Removes the attribute. */
    void delete(String name) throws IOException;
}
