/*
 * Wraps one resBytes as a separate XDR type. Each direction delegates to the wrapped value, so the
 * wrapper writes no bytes of its own.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class resMxsBytes implements XdrAble {
    public resBytes value;

    public resMxsBytes() {
    }

    public resMxsBytes(resBytes value) {
        this.value = value;
    }

    /**
     * Builds the instance by decoding from the stream immediately; stream errors propagate to the
     * caller.
     */
    public resMxsBytes(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        value.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        value = new resBytes(xdr);
    }

}
