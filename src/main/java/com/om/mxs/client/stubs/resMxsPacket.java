/*
 * XDR form of a reply carrying a 64-bit packet id, a payload of raw bytes and an error code.
 * Decoding reads the three fields back in the same order encoding writes them, so the two methods
 * must change together.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class resMxsPacket implements XdrAble {
    public mxsInt64 packetId;
    public mxsBytes value;
    public mxsErrorCode error;

    public resMxsPacket() {
    }

    public resMxsPacket(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // Each field must be set before encoding; a null field throws NullPointerException.
        packetId.xdrEncode(xdr);
        value.xdrEncode(xdr);
        error.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        packetId = new mxsInt64(xdr);
        value = new mxsBytes(xdr);
        error = new mxsErrorCode(xdr);
    }

}
