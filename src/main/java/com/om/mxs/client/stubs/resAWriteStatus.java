package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Pairs an 8-byte requestPacketId with an mxsErrorCode. The id is encoded first and the 4-byte
 * error code after it, 12 bytes in all, and decoding reads them in that order. Both fields must be
 * assigned before encoding, because there is only the no-argument constructor and the decoding
 * constructor.
 */
public class resAWriteStatus implements XdrAble {
    public mxsInt64 requestPacketId;
    public mxsErrorCode error;

    public resAWriteStatus() {
    }

    public resAWriteStatus(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        requestPacketId.xdrEncode(xdr);
        error.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        requestPacketId = new mxsInt64(xdr);
        error = new mxsErrorCode(xdr);
    }

}
