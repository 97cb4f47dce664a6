/*
 * XDR form of a reply that carries only an error code. Encoding and decoding pass the stream
 * directly to that code.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class resWrite implements XdrAble {
    public mxsErrorCode error;

    public resWrite() {
    }

    public resWrite(mxsErrorCode error) {
        this.error = error;
    }

    public resWrite(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // error must be set before encoding, or this throws NullPointerException.
        error.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        error = new mxsErrorCode(xdr);
    }

}
