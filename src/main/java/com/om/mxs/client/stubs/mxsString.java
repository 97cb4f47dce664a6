/*
 * Carries a Java string in XDR form, using the stream's paired string calls so both sides agree on
 * the layout.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class mxsString implements XdrAble {
    public String value;

    public mxsString() {
    }

    public mxsString(String value) {
        this.value = value;
    }

    public mxsString(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // Uses the paired call of xdrDecodeString, so a string written here is read back unchanged
        // by xdrDecode.
        xdr.xdrEncodeString(value);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        value = xdr.xdrDecodeString();
    }

}
