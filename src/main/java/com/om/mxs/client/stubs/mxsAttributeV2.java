/*
 * Wraps a single attributeV2 so it can be passed as its own XDR type. Both directions hand the
 * stream straight to the wrapped value, so the wire form is exactly that of attributeV2.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class mxsAttributeV2 implements XdrAble {
    public attributeV2 value;

    public mxsAttributeV2() {
    }

    public mxsAttributeV2(attributeV2 value) {
        this.value = value;
    }

    public mxsAttributeV2(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // The value must be set before encoding, since it is called directly.
        value.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        value = new attributeV2(xdr);
    }

}
