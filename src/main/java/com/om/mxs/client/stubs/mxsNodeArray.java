/*
 * Carries a list of strings as an XDR variable-length array: a count, then each element coded by
 * mxsString. Decoding rebuilds the array at the received size.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class mxsNodeArray implements XdrAble {
    public mxsString[] value;

    public mxsNodeArray() {
    }

    public mxsNodeArray(mxsString[] value) {
        this.value = value;
    }

    public mxsNodeArray(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // The count goes first so the decoder knows how many elements follow; an empty array sends
        // just 0.
        xdr.xdrEncodeInt(value.length);
        for (int i = 0; i < value.length; i++) {
            value[i].xdrEncode(xdr);
        }
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        // The count read here sizes the array, and exactly that many strings are read. For
        // example, 2 reads two strings and leaves the stream at the next field.
        int valueSize = xdr.xdrDecodeInt();
        value = new mxsString[valueSize];
        for (int i = 0; i < valueSize; i++) {
            value[i] = new mxsString(xdr);
        }
    }

}
