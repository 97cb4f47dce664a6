package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Carries one boolean as an XDR boolean, which the standard encodes as a 4-byte integer.
 * xdrEncodeBoolean and xdrDecodeBoolean do the conversion. value starts as false with the
 * no-argument constructor, so an unset instance still encodes.
 */
public class mxsBool implements XdrAble {
    public boolean value;

    public mxsBool() {
    }

    public mxsBool(boolean value) {
        this.value = value;
    }

    public mxsBool(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        xdr.xdrEncodeBoolean(value);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        value = xdr.xdrDecodeBoolean();
    }

}
