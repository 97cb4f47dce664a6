/*
 * XDR form of a reply carrying a 64-bit id and an error code. Decoding reads both fields back in
 * the order that encoding writes them.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class resTransactionId implements XdrAble {
    public mxsInt64 id;
    public mxsErrorCode error;

    public resTransactionId() {
    }

    public resTransactionId(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // id and error must be set before encoding, or a NullPointerException is thrown.
        id.xdrEncode(xdr);
        error.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        id = new mxsInt64(xdr);
        error = new mxsErrorCode(xdr);
    }

}
