/*
 * Wraps one string as its own XDR type. Both directions delegate to the wrapped mxsString, so the
 * wire form is exactly that of mxsString.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class mxsPermission implements XdrAble {
    public mxsString value;

    public mxsPermission() {
    }

    public mxsPermission(mxsString value) {
        this.value = value;
    }

    public mxsPermission(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // The value must be set before encoding, or this call fails with NullPointerException.
        value.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        value = new mxsString(xdr);
    }

}
