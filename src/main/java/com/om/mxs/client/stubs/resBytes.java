package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Carries an mxsBytes buffer followed by an mxsErrorCode. Because the error follows the buffer on
 * the wire, decoding can read it only after the whole buffer has been read. Both fields must be
 * set before encoding, because only the no-argument constructor and the decoding constructor
 * exist.
 */
public class resBytes implements XdrAble {
    public mxsBytes buffer;
    public mxsErrorCode error;

    public resBytes() {
    }

    public resBytes(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        buffer.xdrEncode(xdr);
        error.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        buffer = new mxsBytes(xdr);
        error = new mxsErrorCode(xdr);
    }

}
