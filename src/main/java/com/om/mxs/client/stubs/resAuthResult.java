/*
 * XDR reply for an authentication call that carries an identity, the channel info and an error
 * code. The error is decoded last, so the identity and channel info are always read from the
 * stream whatever the code turns out to be.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class resAuthResult implements XdrAble {
    public mxsIdentity identity;
    public mxsAuthChannelInfo chInfo;
    public mxsErrorCode error;

    public resAuthResult() {
    }

    public resAuthResult(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // All three fields must be set before encoding, in the same order xdrDecode reads them.
        identity.xdrEncode(xdr);
        chInfo.xdrEncode(xdr);
        error.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        identity = new mxsIdentity(xdr);
        chInfo = new mxsAuthChannelInfo(xdr);
        error = new mxsErrorCode(xdr);
    }

}
