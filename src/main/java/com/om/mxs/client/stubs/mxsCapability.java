/*
 * Carries one capability in XDR form as a pair of strings, a key and a value, each coded in turn
 * by mxsString.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class mxsCapability implements XdrAble {
    public mxsString key;
    public mxsString value;

    public mxsCapability() {
    }

    public mxsCapability(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // The key goes before the value, matching xdrDecode. Both must be set, or encoding fails
        // with NullPointerException on the null field.
        key.xdrEncode(xdr);
        value.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        key = new mxsString(xdr);
        value = new mxsString(xdr);
    }

}
