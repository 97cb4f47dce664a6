/*
 * Converts values to and from bytes inside ByteBuffers in two styles: typed, where a one-byte type
 * code comes before the value so a reader can rebuild it unaided, and non-typed, where only raw
 * bytes are written and the reader must be given a sample object of the expected type. Strings,
 * byte arrays and serialized objects in typed form carry a four-byte length after the type code.
 * Every read and write works from the buffer's current position, so several values can be packed
 * back to back and must be read in the same order they were written. The static UTF-8 encoder and
 * decoder are shared by all callers, which is why every use of them is wrapped in a synchronized
 * block.
 */
package com.om.mxs.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.util.logging.Level;
import java.util.logging.Logger;

/** module for encoding/decoding attributes, includes typed data conversions */

public class TypedAttribute
{
    /**
     * Every member is static, so the private constructor blocks instances.
     */
    private TypedAttribute()
    {
    } // cannot be constructed, util class
    /**
     * Each typed value starts with one of these codes, and readTypedData switches on it. The
     * values 0 to 11 double as indexes into _typeCodeNames, so the two must stay in the same
     * order.
     */
    public static final byte TYPE_NULL = 0;
    public static final byte TYPE_BOOLEAN = 1;
    public static final byte TYPE_INTEGER = 2;
    public static final byte TYPE_LONG = 3;
    public static final byte TYPE_FLOAT = 4;
    public static final byte TYPE_DOUBLE = 5;
    public static final byte TYPE_BYTES = 6;
    public static final byte TYPE_STRING = 7;
    /**
     * No write method emits this code and readTypedData has no case for it, so reading it consumes
     * only the type byte and returns null.
     */
    public static final byte TYPE_TRANSFORMABLE = 8;
    public static final byte TYPE_SERIALIZABLE = 9;
    public static final byte TYPE_BYTE = 10;
    public static final byte TYPE_TEXT = 11;
    //=========// sizes when stored in a byte buffer
    private static final int SIZE_TYPE = 1;
    /**
     * Byte counts of the raw forms, matching what the ByteBuffer put and get calls for each
     * primitive write.
     */
    static final int SIZE_BOOLEAN = 1;
    static final int SIZE_BYTE = 1;
    static final int SIZE_INTEGER = 4;
    static final int SIZE_LONG = 8;
    static final int SIZE_FLOAT = 4;
    static final int SIZE_DOUBLE = 8;
    /**
     * Typed sizes add the one type byte, so a typed int takes 1 + 4 = 5 bytes and a typed long
     * takes 9.
     */
    private static final int SIZE_BOOLEAN_TYPED = SIZE_TYPE + SIZE_BOOLEAN;
    private static final int SIZE_BYTE_TYPED = SIZE_TYPE + SIZE_BYTE;
    private static final int SIZE_INTEGER_TYPED = SIZE_TYPE + SIZE_INTEGER;
    private static final int SIZE_LONG_TYPED = SIZE_TYPE + SIZE_LONG;
    private static final int SIZE_FLOAT_TYPED = SIZE_TYPE + SIZE_FLOAT;
    private static final int SIZE_DOUBLE_TYPED = SIZE_TYPE + SIZE_DOUBLE;
    //======================================================// strings are encoded with utf-8
    private static final Charset charset = Charset.forName("UTF-8");
    /**
     * CharsetEncoder and CharsetDecoder keep state between calls, so these shared instances are
     * only touched inside synchronized blocks.
     */
    private static final CharsetEncoder encoder;
    private static final CharsetDecoder decoder;
    static
    {
        // A decoder made by newDecoder reports malformed input by default, which is what lets
        // readPascalStringUnsafe throw CharacterCodingException.
        Charset encoding = Charset.forName("UTF-8");
        encoder = encoding.newEncoder();
        decoder = encoding.newDecoder();
    }
    //======================================================
    private static final String[] _typeCodeNames = new String[]
    {
        "null", "bool", "int", "long", "float", "double", "bytes", "string", "transformable", "serializable", "byte", "text"
    };
    //------------------------------------------------------
    public static String typeCodeName(byte type)
    {
        // A byte is signed, so stored codes 128 to 255 arrive as negatives and, like codes 12 and
        // up, get "unknown" instead of an index error.
        if (type < 0 || type >= _typeCodeNames.length)
        {
            return "unknown";
        }
        return _typeCodeNames[type];
    }
    //------------------------------------------------------
    public static Object getTypedData(byte[] bytes)
    {
        // Decodes only the first value in the array; any bytes after it are ignored. A string that
        // cannot be decoded is logged and gives null.
        return readTypedData(ByteBuffer.wrap(bytes), null);
    }
    //------------------------------------------------------
    /** throws CouldNotDecodeAttribute instead of logging when a string cannot be decoded */
    public static Object getTypedDataUnsafe(byte[] bytes)
    {
        // Passing safe as false turns a failed string decode into CouldNotDecodeAttribute instead
        // of a logged null.
        return readTypedData(ByteBuffer.wrap(bytes), false, null);
    }
    //------------------------------------------------------
    public static Object getTypedData(byte[] bytes, Object defaultValue)
    {
        // A null result can come from an empty array, a TYPE_NULL value, an unknown code, a failed
        // decode or a failed deserialization, and every one of these yields defaultValue.
        Object result = readTypedData(ByteBuffer.wrap(bytes), null);
        if (result == null)
        {
            result = defaultValue;
        }
        return result;
    }
    //------------------------------------------------------
    public static Object getTypedData(ByteBuffer bb, Object defaultValue)
    {
        // Unlike the array versions, this advances bb past the value it reads, so the caller can
        // keep reading from the same buffer.
        Object result = readTypedData(bb, null);
        if (result == null)
        {
            result = defaultValue;
        }
        return result;
    }
    //------------------------------------------------------
    public static String readPascalString(ByteBuffer buffer)
    {
        // When decoding fails, readPascalStringUnsafe has already moved the buffer past the string
        // bytes, so later values stay aligned even though null is returned.
        try
        {
            return readPascalStringUnsafe(buffer);
        }
        catch (CharacterCodingException e)
        {
            Logger.getLogger(TypedAttribute.class.getName()).log(Level.WARNING, "Problem decoding string, reason: " + e.getMessage());
            return null;
        }
    }
    //------------------------------------------------------
    private static String readPascalStringUnsafe(ByteBuffer buffer)
            throws CharacterCodingException
    {
        // The length is a four-byte int as written by writePascalString. A negative length, or one
        // larger than the bytes remaining, makes slice.limit throw IllegalArgumentException.
        int n = buffer.getInt();
        if (n == 0)
        {
            return ""; // avoid excessive conversion for empty strings
        }
        // slice to decode straight from the input without copying the bytes
        ByteBuffer slice = buffer.slice();
        slice.limit(n);
        //----
        buffer.position(buffer.position() + n); // shift the input buffer to the end of the string
        String s;
        // the decoder is shared, so access is synchronized
        synchronized (decoder)
        {
            // The decode call resets the decoder, decodes the whole slice and flushes, so no
            // earlier call's state leaks in.
            s = decoder.decode(slice).toString();
        }
        return s;
    }
    //------------------------------------------------------
    public static Object readTypedData(ByteBuffer buffer)
    {
        // A null loader makes serialized values resolve their classes the default
        // ObjectInputStream way.
        return readTypedData(buffer,null);
    }
      //------------------------------------------------------
    public static Object readTypedData(ByteBuffer buffer,ClassLoader loader)
    {
        return readTypedData(buffer, true,loader); // safe is default
    }
    //------------------------------------------------------
    private static Object readTypedData(ByteBuffer buffer, boolean safe,ClassLoader loader)
    {
        // An exhausted buffer returns null without consuming anything, which a caller cannot tell
        // apart from a stored TYPE_NULL.
        if (buffer.remaining() == 0)
        {
            return null;
        }
        Object result = null;
        // The switch has no default case, so an unrecognised code consumes only its type byte and
        // yields null, leaving that value's payload unread.
        switch (buffer.get())
        {
            case TYPE_NULL:
                {
                    result = null;
                    break;
                }
            case TYPE_BOOLEAN:
                {
                    // Any nonzero byte reads as true, though writers only emit 1 or 0.
                    result = buffer.get() != 0 ? Boolean.TRUE : Boolean.FALSE;
                    break;
                }
            case TYPE_INTEGER:
                {
                    result = new Integer(buffer.getInt());
                    break;
                }
            case TYPE_LONG:
                {
                    result = new Long(buffer.getLong());
                    break;
                }
            case TYPE_FLOAT:
                {
                    result = new Float(buffer.getFloat());
                    break;
                }
            case TYPE_DOUBLE:
                {
                    result = new Double(buffer.getDouble());
                    break;
                }
            case TYPE_BYTES:
                {
                    // A negative length throws NegativeArraySizeException, and a length past the
                    // remaining bytes makes the get throw BufferUnderflowException.
                    int len = buffer.getInt();
                    byte[] bytes = new byte[len];
                    buffer.get(bytes, 0, len);
                    result = bytes;
                    break;
                }
            case TYPE_BYTE:
                {
                    result = new Byte(buffer.get());
                    break;
                }
            case TYPE_STRING:
                {
                    // TYPE_STRING and TYPE_TEXT decode the same way. Safe mode logs a bad string
                    // and returns null, while unsafe mode rethrows it as CouldNotDecodeAttribute,
                    // which must be unchecked because this method declares no exceptions.
                    if (safe)
                    {
                        result = readPascalString(buffer);
                    }
                    else
                    {
                        try
                        {
                            result = readPascalStringUnsafe(buffer);
                        }
                        catch (CharacterCodingException e)
                        {
                            throw new CouldNotDecodeAttribute("Could not decode string, " + e.getMessage());
                        }
                    }
                    break;
                }
            case TYPE_SERIALIZABLE:
                {
                    // The serialized bytes are copied out first, so the buffer has moved past the
                    // value whether or not deserialization succeeds.
                    int len = buffer.getInt();
                    byte[] bytes = new byte[len];
                    buffer.get(bytes, 0, len);
                    //----
                    RemoteObjectsInputStream in = null;
                    try
                    {
                        in = new RemoteObjectsInputStream(new ByteArrayInputStream(bytes));
                        // The loader, possibly null, decides how RemoteObjectsInputStream resolves
                        // class names in the stream.
                        in.setResolver(loader);
                        result = in.readObject();
                    }
                    catch (Throwable t)
                    {
                        // Any Throwable, including a missing class, is logged and printed, and
                        // result stays null.
                        Logger.getLogger(TypedAttribute.class.getName()).log(Level.SEVERE, "prob. with transformable [arg/ret?] during gmi call: ", t);
                        t.printStackTrace();
                    }
                    finally
                    {
                        // The stream is null here when its constructor threw, for example on a bad
                        // stream header.
                        if (in != null)
                        {
                            try
                            {
                                in.close();
                            }
                            catch (IOException e)
                            {
                                Logger.getLogger(TypedAttribute.class.getName()).log(Level.WARNING, "Could not close stream", e);
                            }
                        }
                    }

                    break;
                }
            case TYPE_TEXT:
                {
                    // The value comes back as a plain String, so an Attribute.Text written through
                    // writeTypedData reads back as String, not Attribute.Text.
                    if (safe)
                    {
                        result = readPascalString(buffer);
                    }
                    else
                    {
                        try
                        {
                            result = readPascalStringUnsafe(buffer);
                        }
                        catch (CharacterCodingException e)
                        {
                            throw new CouldNotDecodeAttribute("Could not decode text, " + e.getMessage());
                        }
                    }
                    break;
                }
        }
        return result;
    }
    //------------------------------------------------------
    public static void writePascalString(String string, ByteBuffer buffer)
    {
        // A null string is written as length 0 and reads back as "", so null does not survive the
        // round trip. No type byte is written here; callers add it.
        if (string == null)
        {
            buffer.putInt(0);
            return;
        }
        // The four length bytes are skipped first and filled in afterwards, because the UTF-8 byte
        // count is only known once encoding has run.
        int pos = buffer.position();
        buffer.position(pos + SIZE_INTEGER);
        //----
        // the encoder is shared, so access is synchronized
        synchronized (encoder)
        {
            // The reset clears any state left by an earlier encode on the shared encoder.
            encoder.reset();
            // Passing true marks the end of input. OVERFLOW means the buffer ran out of room, and
            // the length slot is then left unwritten.
            if (encoder.encode(CharBuffer.wrap(string), buffer, true) == CoderResult.OVERFLOW)
            {
                throw new BufferOverflowException();
            }
            // Flush writes any output the encoder still holds, and it can also run out of room.
            if (encoder.flush(buffer) == CoderResult.OVERFLOW)
            {
                throw new BufferOverflowException();
            }
        }
        //----
        // write the encoded length in front of the string
        buffer.putInt(pos, buffer.position() - pos - SIZE_INTEGER);
    }
    //------------------------------------------------------
    public static void writeBoolean(boolean value, ByteBuffer buffer)
    {
        // Same layout as encodeTyped(boolean): the type byte, then 1 or 0.
        buffer.put(TYPE_BOOLEAN);
        buffer.put(value ? (byte) 1 : (byte) 0);
    }
    //------------------------------------------------------
    public static void writeInteger(int value, ByteBuffer buffer)
    {
        buffer.put(TYPE_INTEGER);
        buffer.putInt(value);
    }
    //------------------------------------------------------
    public static void writeLong(long value, ByteBuffer buffer)
    {
        buffer.put(TYPE_LONG);
        buffer.putLong(value);
    }
    //------------------------------------------------------
    public static void writeFloat(float value, ByteBuffer buffer)
    {
        buffer.put(TYPE_FLOAT);
        buffer.putFloat(value);
    }
    //------------------------------------------------------
    public static void writeDouble(double value, ByteBuffer buffer)
    {
        buffer.put(TYPE_DOUBLE);
        buffer.putDouble(value);
    }
    //------------------------------------------------------
    public static void writeBytes(byte[] value, ByteBuffer buffer)
    {
        buffer.put(TYPE_BYTES);
        // The size check runs after the type byte and length are written, so those 5 bytes are
        // already in the buffer when it throws.
        buffer.putInt(value.length);
        if (value.length > buffer.remaining())
        {
            throw new RuntimeException("Byte array to big: " + value.length + " bytes, to encode as an attribute. " + "Remaining bytes in the buffer was: " + buffer.remaining());
        }
        buffer.put(value);
    }
    //------------------------------------------------------
    public static void writeString(String value, ByteBuffer buffer)
    {
        // writeString and writeText differ only in the type code, and both read back as String.
        buffer.put(TYPE_STRING);
        writePascalString(value, buffer);
    }
    //------------------------------------------------------
    public static void writeText(String value, ByteBuffer buffer)
    {
        buffer.put(TYPE_TEXT);
        writePascalString(value, buffer);
    }
    //------------------------------------------------------
    public static void writeSerializable(Serializable value, ByteBuffer buffer)
    {
        // The object is serialized to an array first so its length can be written ahead of the
        // bytes.
        buffer.put(TYPE_SERIALIZABLE);
        byte[] bytes = serialize(value);
        buffer.putInt(bytes.length);
        buffer.put(bytes);
    }
    //------------------------------------------------------

    public static void writeTypedData(Object data, ByteBuffer buffer)
    {
        // The order of the checks matters: Boolean, the numeric wrappers, String and most other
        // types here are also Serializable, so the Serializable branch must come last. A Byte has
        // no branch of its own and is stored as TYPE_SERIALIZABLE, not TYPE_BYTE.
        if (data == null)
        {
            buffer.put(TYPE_NULL);
        }
        else if (data instanceof Boolean)
        {
            buffer.put(TYPE_BOOLEAN);
            buffer.put(((Boolean) data).booleanValue() ? (byte) 1 : (byte) 0);
        }
        else if (data instanceof Integer)
        {
            buffer.put(TYPE_INTEGER);
            buffer.putInt(((Integer) data).intValue());
        }
        else if (data instanceof Long)
        {
            buffer.put(TYPE_LONG);
            buffer.putLong(((Long) data).longValue());
        }
        else if (data instanceof Float)
        {
            buffer.put(TYPE_FLOAT);
            buffer.putFloat(((Float) data).floatValue());
        }
        else if (data instanceof Double)
        {
            buffer.put(TYPE_DOUBLE);
            buffer.putDouble(((Double) data).doubleValue());
        }
        else if (data instanceof byte[])
        {
            byte[] bytes = (byte[]) data;
            buffer.put(TYPE_BYTES);
            buffer.putInt(bytes.length);
            // The same late check as writeBytes: the type byte and length stay in the buffer if
            // this throws.
            if (bytes.length > buffer.remaining())
            {
                throw new RuntimeException("Byte array to big: " + bytes.length + " bytes, to encode as an attribute. " + "Remaining bytes in the buffer was: " + buffer.remaining());
            }
            buffer.put(bytes);
        }
        else if (data instanceof String)
        {
            buffer.put(TYPE_STRING);
            writePascalString((String) data, buffer);
        }
        else if (data instanceof Attribute.Text)
        {
            // Only the text's value field is stored, under TYPE_TEXT.
            String value = ((Attribute.Text) data).value;
            buffer.put(TYPE_TEXT);
            writePascalString(value, buffer);
        }
        else if (data instanceof Serializable)
        {
            // Catches any remaining Serializable, such as Short, Character or user classes, and
            // stores it as a length-prefixed Java serialization.
            writeSerializable((Serializable) data, buffer);
        }
        else
        {
            // Data that is not Serializable has no encoding.
            throw new RuntimeException("dunno how to transform data to bytes: " + data);
        }
    }
    //------------------------------------------------------
    // nontyped conversion functions
    static byte[] encodeNonTyped(boolean value)
    {
        // Non-typed encodings hold only the value, so the reader must already know the type and
        // size.
        byte[] result = new byte[SIZE_BOOLEAN];
        result[0] = value ? (byte) 1 : (byte) 0;
        return result;
    }
    //------------------------------------------------------
    static byte[] encodeTyped(boolean value)
    {
        byte[] result = new byte[SIZE_BOOLEAN_TYPED];
        result[0] = TYPE_BOOLEAN;
        result[1] = value ? (byte) 1 : (byte) 0;
        return result;
    }
    //------------------------------------------------------
    static byte[] encodeTyped(byte value)
    {
        byte[] result = new byte[SIZE_BYTE_TYPED];
        result[0] = TYPE_BYTE;
        result[1] = value;
        return result;
    }
    //------------------------------------------------------
    static byte[] encodeNonTyped(int value)
    {
        byte[] result = new byte[SIZE_INTEGER];
        // ByteBuffer.wrap gives a big-endian buffer, so 1 becomes 00 00 00 01.
        ByteBuffer bb = ByteBuffer.wrap(result);
        bb.putInt(value);
        return result;
    }
    //------------------------------------------------------
    static byte[] encodeTyped(int value)
    {
        // For example, 258 encodes as 02 00 00 01 02: the TYPE_INTEGER code, then the big-endian
        // int.
        byte[] result = new byte[SIZE_INTEGER_TYPED];
        ByteBuffer bb = ByteBuffer.wrap(result);
        bb.put(TYPE_INTEGER);
        bb.putInt(value);
        return result;
    }
    //------------------------------------------------------
    static byte[] encodeNonTyped(long value)
    {
        byte[] result = new byte[SIZE_LONG];
        ByteBuffer bb = ByteBuffer.wrap(result);
        bb.putLong(value);
        return result;
    }
    //------------------------------------------------------
    static byte[] encodeTyped(long value)
    {
        byte[] result = new byte[SIZE_LONG_TYPED];
        ByteBuffer bb = ByteBuffer.wrap(result);
        bb.put(TYPE_LONG);
        bb.putLong(value);
        return result;
    }
    //------------------------------------------------------
    static byte[] encodeNonTyped(float value)
    {
        byte[] result = new byte[SIZE_FLOAT];
        ByteBuffer bb = ByteBuffer.wrap(result);
        bb.putFloat(value);
        return result;
    }
    //------------------------------------------------------
    static byte[] encodeTyped(float value)
    {
        byte[] result = new byte[SIZE_FLOAT_TYPED];
        ByteBuffer bb = ByteBuffer.wrap(result);
        bb.put(TYPE_FLOAT);
        bb.putFloat(value);
        return result;
    }
    //------------------------------------------------------
    static byte[] encodeNonTyped(double value)
    {
        byte[] result = new byte[SIZE_DOUBLE];
        ByteBuffer bb = ByteBuffer.wrap(result);
        bb.putDouble(value);
        return result;
    }
    //------------------------------------------------------
    static byte[] encodeTyped(double value)
    {
        byte[] result = new byte[SIZE_DOUBLE_TYPED];
        ByteBuffer bb = ByteBuffer.wrap(result);
        bb.put(TYPE_DOUBLE);
        bb.putDouble(value);
        return result;
    }
    //------------------------------------------------------
    static byte[] encodeNonTyped(byte[] value)
    {
        // Null is rejected because a non-typed form has no way to mark it. The result is a copy,
        // so later changes to value do not reach it.
        if (value == null)
        {
            throw new IllegalArgumentException("Cannot encode to nontyped: null");
        }
        byte[] result = new byte[value.length];
        System.arraycopy(value, 0, result, 0, result.length);
        return result;
    }
    //------------------------------------------------------
    static byte[] encodeTyped(byte[] value)
    {
        byte[] result;
        if (value == null)
        {
            // Null becomes a single TYPE_NULL byte, which readTypedData turns back into null.
            result = new byte[] {TYPE_NULL};
        }
        else
        {
            // need type, size
            result = new byte[SIZE_TYPE + SIZE_INTEGER + value.length];
            // The layout is the type byte, a four-byte length, then the bytes, 5 + length in
            // total, the same as writeBytes.
            ByteBuffer bb = ByteBuffer.wrap(result);
            bb.put(TYPE_BYTES);
            bb.putInt(value.length);
            bb.put(value);
        }
        return result;
    }
    //------------------------------------------------------
    static byte[] encodeNonTyped(String value)
    {
        // The bytes carry no length prefix, so a reader has to take every remaining byte as the
        // string.
        return value.getBytes(charset);
    }
    //------------------------------------------------------
    static void encodeTyped(String value, ByteBuffer buffer)
    {
        // Same bytes as writeString: type code, length, then UTF-8.
        writeString(value, buffer);
    }
    //------------------------------------------------------
    static void encodeNonTyped(Serializable value, ByteBuffer buffer)
    {
        // Serialized bytes are written with no type or length, so the reader must treat the rest
        // of the buffer as the object.
        byte[] b = serialize(value);
        buffer.put(b);
    }
    //------------------------------------------------------
    static void encodeTyped(Serializable value, ByteBuffer buffer)
    {
        writeSerializable(value, buffer);
    }
    //------------------------------------------------------
    public static void writeNonTypedData(Object data, ByteBuffer buffer)
    {
        // Nothing marks the type or length here, so readNonTypedData needs a sample of the same
        // type. Variable-length values (byte arrays, strings, serialized objects) are read back by
        // taking every remaining byte, so they only round-trip as the last thing in the buffer.
        if (data == null)
        {
            throw new RuntimeException("NonTyped:dunno how to transform data to bytes: null");
        }
        if (data instanceof Boolean)
        {
            buffer.put(((Boolean) data).booleanValue() ? (byte) 1 : (byte) 0);
        }
        else if (data instanceof Integer)
        {
            buffer.putInt(((Integer) data).intValue());
        }
        else if (data instanceof Long)
        {
            buffer.putLong(((Long) data).longValue());
        }
        else if (data instanceof Float)
        {
            buffer.putFloat(((Float) data).floatValue());
        }
        else if (data instanceof Double)
        {
            buffer.putDouble(((Double) data).doubleValue());
        }
        else if (data instanceof byte[])
        {
            buffer.put((byte[]) data);
        }
        else if (data instanceof String)
        {
            // Strings go out as bare UTF-8 with no length and no null marker.
            buffer.put(((String) data).getBytes(charset));
        }
        else if (data instanceof Attribute.Text)
        {
            buffer.put(((Attribute.Text) data).value.getBytes(charset));
        }
        else if (data instanceof Serializable)
        {
            encodeNonTyped((Serializable) data, buffer);
        }
        else
        {
            throw new RuntimeException("NonTyped:dunno how to transform data to bytes: " + data);
        }
    }
    //------------------------------------------------------
    public static Object readNonTypedData(Object datatype, ByteBuffer buffer)
    {
        // The sample object's class, not its value, picks the decoding, checked in the same order
        // writeNonTypedData uses.
        if (datatype == null)
        {
            throw new RuntimeException("NonTyped:dunno how to transform bytes to object: null");
        }
        if (datatype instanceof Boolean)
        {
            // Only a byte of exactly 1 reads as true here, whereas readTypedData accepts any
            // nonzero byte.
            return buffer.get() == (byte) 1;
        }
        if (datatype instanceof Integer)
        {
            return new Integer(buffer.getInt());
        }
        if (datatype instanceof Long)
        {
            return new Long(buffer.getLong());
        }
        if (datatype instanceof Float)
        {
            return new Float(buffer.getFloat());
        }
        if (datatype instanceof Double)
        {
            return new Double(buffer.getDouble());
        }
        if (datatype instanceof byte[])
        {
            // The array takes every remaining byte, matching the unprefixed form writeNonTypedData
            // emits.
            byte[] b = new byte[buffer.remaining()];
            buffer.get(b);
            return b;
        }
        if (datatype instanceof String)
        {
            int pos;
            byte[] b;
            int len;
            // An array-backed buffer is decoded in place with no copy, and its position does not
            // move. Otherwise the bytes are copied out, which does advance the position.
            if (buffer.hasArray())
            {
                pos = buffer.arrayOffset() + buffer.position();
                b = buffer.array();
                len = buffer.remaining();
            }
            else
            {
                pos = 0;
                len = buffer.remaining();
                b = new byte[len];
                buffer.get(b);
            }
            return new String(b, pos, len, charset);
        }
        if (datatype instanceof Serializable)
        {
            try
            {
                // This reads through buffer.array() without advancing the position, so it needs an
                // accessible array-backed buffer; array() throws for others. Class resolution here
                // uses a plain ObjectInputStream with no custom loader.
                ByteArrayInputStream bis = new ByteArrayInputStream(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
                ObjectInputStream in = new ObjectInputStream(bis);
                return in.readObject();
            }
            catch (IOException e)
            {
                // Checked stream and class-lookup failures are rethrown unchecked, unlike
                // readTypedData, which logs and returns null.
                throw new RuntimeException(e);
            }
            catch (ClassNotFoundException e)
            {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("NonTyped:dunno how to transform bytes to object: " + datatype);
    }
    //------------------------------------------------------
    static byte getTypeOfObject(Object datatype)
    {
        // Maps an object to the code its typed form would use. Unlike writeTypedData, a Byte gets
        // TYPE_BYTE here, and there is no branch for Attribute.Text.
        if (datatype == null)
        {
            return TYPE_NULL;
        }
        if (datatype instanceof Boolean)
        {
            return TYPE_BOOLEAN;
        }
        if (datatype instanceof Integer)
        {
            return TYPE_INTEGER;
        }
        if (datatype instanceof Long)
        {
            return TYPE_LONG;
        }
        if (datatype instanceof Float)
        {
            return TYPE_FLOAT;
        }
        if (datatype instanceof Double)
        {
            return TYPE_DOUBLE;
        }
        if (datatype instanceof Byte)
        {
            return TYPE_BYTE;
        }
        if (datatype instanceof byte[])
        {
            return TYPE_BYTES;
        }
        if (datatype instanceof String)
        {
            return TYPE_STRING;
        }
        if (datatype instanceof Serializable)
        {
            return TYPE_SERIALIZABLE;
        }
        throw new RuntimeException("Unknown datatype: " + datatype.getClass().getName() + ", object: " + datatype);
    }
    //------------------------------------------------------
    private static byte[] serialize(Serializable value)
    {
        // Java-serializes a value into a fresh byte array for both typed and non-typed writers.
        ObjectOutputStream out = null;
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bos);
            out.writeObject(value);
            // The flush pushes buffered object data into bos before toByteArray copies it out.
            out.flush();
            return bos.toByteArray();
        }
        catch (IOException e)
        {
            // Serialization failures, such as a non-serializable field, surface as unchecked
            // exceptions.
            throw new RuntimeException(e);
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    // Close errors are ignored because the bytes have already been returned or an
                    // exception is already on its way out.
                    out.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }
    //=========================================================================
    /** object input stream that can resolve classes through a given class loader */
    static class RemoteObjectsInputStream extends ObjectInputStream
    {
        /**
         * Null means classes resolve through ObjectInputStream's default lookup.
         */
        private ClassLoader _resolver;
        //------------------------------------------------------
        RemoteObjectsInputStream(InputStream in) throws IOException
        {
            super(in);
            // This allows a resolveObject override to be called. This class has no such override,
            // so the default one returns each object unchanged.
            enableResolveObject(true);
        }
        //------------------------------------------------------
        void setResolver(ClassLoader resolver)
        {
            // Must be set before readObject, since resolveClass reads the field during
            // deserialization.
            _resolver = resolver;
        }

        //------------------------------------------------------
        /* resolves the class through the resolver class loader if one is set,
         otherwise through the default resolution
         */
        @Override
        protected Class<?> resolveClass(ObjectStreamClass osc) throws IOException, ClassNotFoundException
        {
            Class<?> result = null;
            if (_resolver==null)
            {
                result = super.resolveClass(osc);
            }
            else
            {
              // Passing false loads the class through the given loader without running its static
              // initializers during resolution.
              result = Class.forName(osc.getName(), false, _resolver);
            }
            return result;
        }
    }
}
