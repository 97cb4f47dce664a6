/* Stand-in: part of the project's own ONC RPC library (replaces the maker's customised org.acplt.oncrpc library) */
package org.acplt.oncrpc;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

/** XDR decoder (RFC 4506) over a byte array; strings use the stream's character encoding. */
public class XdrDecodingStream {
    private final byte[] _buf;
    private final int _end;
    private final Charset _charset;
    private int _pos;

    public XdrDecodingStream(byte[] buf, int off, int len, Charset charset) {
        _buf = buf;
        _pos = off;
        _end = off + len;
        _charset = charset;
    }

    public int xdrDecodeInt() throws OncRpcException, IOException {
        need(4);
        int v = ((_buf[_pos] & 0xff) << 24) | ((_buf[_pos + 1] & 0xff) << 16) | ((_buf[_pos + 2] & 0xff) << 8) | (_buf[_pos + 3] & 0xff);
        _pos += 4;
        return v;
    }

    public int[] xdrDecodeIntVector() throws OncRpcException, IOException {
        int n = xdrDecodeInt();
        need(4L * n);
        int[] v = new int[n];
        for (int i = 0; i < n; i++) {
            v[i] = xdrDecodeInt();
        }
        return v;
    }

    public long xdrDecodeLong() throws OncRpcException, IOException {
        long high = xdrDecodeInt();
        return (high << 32) | (xdrDecodeInt() & 0xffffffffL);
    }

    public boolean xdrDecodeBoolean() throws OncRpcException, IOException {
        return xdrDecodeInt() != 0;
    }

    /** Fixed-length opaque of len bytes (the padding is skipped). */
    public byte[] xdrDecodeOpaque(int len) throws OncRpcException, IOException {
        int padded = (len + 3) & ~3;
        need(padded);
        byte[] v = Arrays.copyOfRange(_buf, _pos, _pos + len);
        _pos += padded;
        return v;
    }

    /** Variable-length opaque; the array has exactly the opaque's length. */
    public byte[] xdrDecodeDynamicOpaque() throws OncRpcException, IOException {
        return xdrDecodeOpaque(xdrDecodeInt());
    }

    public String xdrDecodeString() throws OncRpcException, IOException {
        return new String(xdrDecodeDynamicOpaque(), _charset);
    }

    private void need(long n) throws OncRpcException {
        if (n < 0 || n > _end - _pos) {
            throw new OncRpcException("XDR: buffer underflow");
        }
    }
}
