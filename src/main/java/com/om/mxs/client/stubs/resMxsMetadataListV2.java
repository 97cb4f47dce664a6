/*
 * Wraps one resMetadataListV2 (list, cookie, error code) as its own XDR type. Both directions hand
 * the stream to the wrapped reply, which adds no bytes.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class resMxsMetadataListV2 implements XdrAble {
    public resMetadataListV2 value;

    public resMxsMetadataListV2() {
    }

    public resMxsMetadataListV2(resMetadataListV2 value) {
        this.value = value;
    }

    /**
     * Decoding happens inside the constructor, so the instance is filled when construction
     * returns.
     */
    public resMxsMetadataListV2(XdrDecodingStream xdr)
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
        value = new resMetadataListV2(xdr);
    }

}
