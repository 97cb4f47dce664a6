/*
 * XDR form of a reply carrying a cookie of raw bytes, an array of nodes and an error code.
 * Decoding reads the fields in the same order that encoding writes them, so the two methods must
 * change together.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class resWorkPermit implements XdrAble {
    public mxsBytes cookie;
    public mxsNodeArray nodeArray;
    public mxsErrorCode error;

    public resWorkPermit() {
    }

    public resWorkPermit(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // Each field must be set before encoding; a null field throws NullPointerException.
        cookie.xdrEncode(xdr);
        nodeArray.xdrEncode(xdr);
        error.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        cookie = new mxsBytes(xdr);
        nodeArray = new mxsNodeArray(xdr);
        error = new mxsErrorCode(xdr);
    }

}
