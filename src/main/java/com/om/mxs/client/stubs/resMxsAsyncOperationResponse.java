/*
 * Wraps one resAsyncOperationResponse as a separate XDR type. Both directions pass the stream
 * directly to the wrapped value, so this class adds nothing to the encoded bytes.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class resMxsAsyncOperationResponse implements XdrAble {
    public resAsyncOperationResponse value;

    public resMxsAsyncOperationResponse() {
    }

    public resMxsAsyncOperationResponse(resAsyncOperationResponse value) {
        this.value = value;
    }

    /**
     * Decodes at once, so an instance built from a stream is complete when the constructor
     * returns.
     */
    public resMxsAsyncOperationResponse(XdrDecodingStream xdr)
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
        value = new resAsyncOperationResponse(xdr);
    }

}
