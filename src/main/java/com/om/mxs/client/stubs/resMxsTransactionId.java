/*
 * Wraps one resTransactionId as a separate XDR type. Each direction hands the stream to the
 * wrapped reply, which adds no bytes of its own.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class resMxsTransactionId implements XdrAble {
    public resTransactionId value;

    public resMxsTransactionId() {
    }

    public resMxsTransactionId(resTransactionId value) {
        this.value = value;
    }

    public resMxsTransactionId(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // Requires value to be set before encoding; a null value throws NullPointerException.
        value.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        value = new resTransactionId(xdr);
    }

}
