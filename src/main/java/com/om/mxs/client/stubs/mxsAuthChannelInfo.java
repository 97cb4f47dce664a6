/*
 * XDR record holding two byte fields, key then secret, for an authentication channel. Encoding and
 * decoding use that same order, and both fields must be set before xdrEncode is called.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class mxsAuthChannelInfo implements XdrAble {
    public mxsBytes key;
    public mxsBytes secret;

    public mxsAuthChannelInfo() {
    }

    /**
     * Decodes at construction, so the stream must be positioned at the start of the key.
     */
    public mxsAuthChannelInfo(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        key.xdrEncode(xdr);
        secret.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        key = new mxsBytes(xdr);
        secret = new mxsBytes(xdr);
    }

}
