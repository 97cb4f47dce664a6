package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Holds a Java long and moves it as an 8-byte XDR hyper integer through xdrEncodeLong and
 * xdrDecodeLong. mxsPacket and resAWriteStatus use it for their packet ids. The no-argument
 * constructor leaves value at 0.
 */
public class mxsInt64 implements XdrAble {
    public long value;

    public mxsInt64() {
    }

    public mxsInt64(long value) {
        this.value = value;
    }

    public mxsInt64(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        xdr.xdrEncodeLong(value);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        value = xdr.xdrDecodeLong();
    }

}
