/*
 * XDR wrapper that carries a list of privilege flag ints as one XDR int vector, a length followed
 * by the elements.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class mxsPrivilegeFlagsList implements XdrAble {
    public int[] value;

    public mxsPrivilegeFlagsList() {
    }

    /**
     * Keeps the given array reference rather than a copy, so later changes to that array show up
     * in what gets encoded.
     */
    public mxsPrivilegeFlagsList(int[] value) {
        this.value = value;
    }

    public mxsPrivilegeFlagsList(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // value must be set before encoding; decoding replaces it with a new array read from the
        // stream.
        xdr.xdrEncodeIntVector(value);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        value = xdr.xdrDecodeIntVector();
    }

}
