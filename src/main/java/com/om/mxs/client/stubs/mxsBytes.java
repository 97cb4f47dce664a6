/*
 * Holds a byte string as an array window (array, start, length) for XDR. Encoding sends only the
 * window, and decoding replaces the array with the received bytes.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class mxsBytes implements XdrAble {
    public byte[] value;
    public int off;
    public int len;

    public mxsBytes() {
    }

    public mxsBytes(byte[] value) {
        // Covers the whole array; a null array fails here with NullPointerException.
        this(value, 0, value.length);
    }

    public mxsBytes(byte[] value, int off, int len) {
        this.value = value;
        this.off = off;
        this.len = len;
    }

    public mxsBytes(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // The length prefix comes first, then the opaque bytes, which is the layout
        // xdrDecodeDynamicOpaque reads back. For example, off 2 and len 3 send the count 3 and
        // then bytes 2 to 4.
        xdr.xdrEncodeInt(len);
        xdr.xdrEncodeOpaque(value, off, len);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        value = xdr.xdrDecodeDynamicOpaque();
        // A decoded array is used whole, so re-encoding it sends every received byte.
        off = 0;
        len = value.length;
    }

}
