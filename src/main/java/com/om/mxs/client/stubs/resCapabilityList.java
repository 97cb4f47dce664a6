package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Encodes a capability list, then a cookie as mxsBytes, then an error code, and decodes them in
 * that same order. The order has to match on both sides, because XDR has no field markers. The
 * error code's 4 bytes come last, after both variable-length parts. All three fields must be set
 * before encoding.
 */
public class resCapabilityList implements XdrAble {
    public mxsCapabilityList capabilities;
    public mxsBytes capabilitiesCookie;
    public mxsErrorCode error;

    public resCapabilityList() {
    }

    public resCapabilityList(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        capabilities.xdrEncode(xdr);
        capabilitiesCookie.xdrEncode(xdr);
        error.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        capabilities = new mxsCapabilityList(xdr);
        capabilitiesCookie = new mxsBytes(xdr);
        error = new mxsErrorCode(xdr);
    }

}
