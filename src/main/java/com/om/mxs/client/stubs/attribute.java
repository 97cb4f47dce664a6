/*
 * Carries one attribute in XDR form: a key and a value as byte strings, plus a searchable flag.
 * Decoding fills the fields from the stream, and encoding writes them back.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class attribute implements XdrAble {
    public mxsBytes key;
    public mxsBytes value;
    public mxsBool searchable;

    public attribute() {
    }

    public attribute(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // Fields are written in the order xdrDecode reads them. Changing either order misaligns
        // every later field, and all three must be set before encoding.
        key.xdrEncode(xdr);
        value.xdrEncode(xdr);
        searchable.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        key = new mxsBytes(xdr);
        value = new mxsBytes(xdr);
        searchable = new mxsBool(xdr);
    }

}
