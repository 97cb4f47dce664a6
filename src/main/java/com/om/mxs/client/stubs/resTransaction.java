/*
 * XDR form of a reply carrying a 64-bit id, an info string and an error code. Decoding reads the
 * fields in the same order that encoding writes them, so the two methods must change together.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class resTransaction implements XdrAble {
    public mxsInt64 id;
    public mxsString info;
    public mxsErrorCode error;

    public resTransaction() {
    }

    public resTransaction(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // All three fields must be set before encoding; a null field throws NullPointerException.
        id.xdrEncode(xdr);
        info.xdrEncode(xdr);
        error.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        id = new mxsInt64(xdr);
        info = new mxsString(xdr);
        error = new mxsErrorCode(xdr);
    }

}
