/* Stand-in: part of the project's own ONC RPC library (replaces the maker's customised org.acplt.oncrpc library) */
package org.acplt.oncrpc;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

/** XDR encoder (RFC 4506) into a growing buffer; strings use the stream's character encoding. */
public class XdrEncodingStream {
    private final Charset _charset;
    private byte[] _buf = new byte[1024];
    private int _len;

    public XdrEncodingStream(Charset charset) {
        _charset = charset;
    }

    /** The encoded bytes are buffer()[0, length()). */
    byte[] buffer() {
        return _buf;
    }

    int length() {
        return _len;
    }

    public void xdrEncodeInt(int value) throws OncRpcException, IOException {
        ensure(4);
        _buf[_len++] = (byte) (value >>> 24);
        _buf[_len++] = (byte) (value >>> 16);
        _buf[_len++] = (byte) (value >>> 8);
        _buf[_len++] = (byte) value;
    }

    public void xdrEncodeIntVector(int[] value) throws OncRpcException, IOException {
        xdrEncodeInt(value.length);
        for (int v : value) {
            xdrEncodeInt(v);
        }
    }

    public void xdrEncodeLong(long value) throws OncRpcException, IOException {
        xdrEncodeInt((int) (value >>> 32));
        xdrEncodeInt((int) value);
    }

    public void xdrEncodeBoolean(boolean value) throws OncRpcException, IOException {
        xdrEncodeInt(value ? 1 : 0);
    }

    /** Fixed-length opaque: the bytes and the padding to a multiple of 4, no length. */
    public void xdrEncodeOpaque(byte[] value, int off, int len) throws OncRpcException, IOException {
        int padded = (len + 3) & ~3;
        ensure(padded);
        System.arraycopy(value, off, _buf, _len, len);
        Arrays.fill(_buf, _len + len, _len + padded, (byte) 0);
        _len += padded;
    }

    /** Variable-length opaque: length, bytes, padding. */
    public void xdrEncodeDynamicOpaque(byte[] value) throws OncRpcException, IOException {
        xdrEncodeInt(value.length);
        xdrEncodeOpaque(value, 0, value.length);
    }

    public void xdrEncodeString(String value) throws OncRpcException, IOException {
        xdrEncodeDynamicOpaque(value.getBytes(_charset));
    }

    private void ensure(int n) {
        if (_len + n > _buf.length) {
            _buf = Arrays.copyOf(_buf, Math.max(_buf.length * 2, _len + n));
        }
    }
}
