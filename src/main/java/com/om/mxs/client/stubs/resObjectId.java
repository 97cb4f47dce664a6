/*
 * XDR form of a reply carrying an object id string and an error code. Decoding reads the two
 * fields in the same order encoding writes them.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class resObjectId implements XdrAble {
    public mxsString id;
    public mxsErrorCode error;

    public resObjectId() {
    }

    public resObjectId(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // Both fields must be set before encoding; a null field throws NullPointerException here.
        id.xdrEncode(xdr);
        error.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        id = new mxsString(xdr);
        error = new mxsErrorCode(xdr);
    }

}
