package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Holds a 32-bit value in a signed Java int, using the same 4-byte XDR encoding as mxsInt32.
 * Values above 2147483647 come back negative: 4294967295 decodes as -1, and Integer.toUnsignedLong
 * recovers the unsigned value.
 */
public class mxsUInt32 implements XdrAble {
    public int value;

    public mxsUInt32() {
    }

    public mxsUInt32(int value) {
        this.value = value;
    }

    public mxsUInt32(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        xdr.xdrEncodeInt(value);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        value = xdr.xdrDecodeInt();
    }

}
