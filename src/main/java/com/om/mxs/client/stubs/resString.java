/*
 * XDR form of a reply carrying a string and an error code. Decoding reads the two fields in the
 * same order that encoding writes them.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class resString implements XdrAble {
    public mxsString str;
    public mxsErrorCode error;

    public resString() {
    }

    public resString(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // str and error must both be set before encoding, or a NullPointerException is thrown.
        str.xdrEncode(xdr);
        error.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        str = new mxsString(xdr);
        error = new mxsErrorCode(xdr);
    }

}
