/*
 * XDR reply that carries a list of entities with metadata, a byte search cookie and an error code,
 * in that order in both directions.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class resEntityWithMdList implements XdrAble {
    public mxsEntityWithMdList list;
    /**
     * Opaque bytes returned alongside the list and carried through unchanged.
     */
    public mxsBytes searchCookie;
    public mxsErrorCode error;

    public resEntityWithMdList() {
    }

    public resEntityWithMdList(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // Each field must be non-null here, and the order must stay in step with xdrDecode.
        list.xdrEncode(xdr);
        searchCookie.xdrEncode(xdr);
        error.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        list = new mxsEntityWithMdList(xdr);
        searchCookie = new mxsBytes(xdr);
        error = new mxsErrorCode(xdr);
    }

}
