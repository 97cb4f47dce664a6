/*
 * XDR reply that carries a list of per-identity privileges, a byte continuation cookie and an
 * error code, in that order in both directions.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class resPrivilegesForIdentities implements XdrAble {
    public mxsPrivilegesForIdentityList list;
    /**
     * Opaque bytes that travel with the list; this class neither reads nor interprets them.
     */
    public mxsBytes continuationCookie;
    public mxsErrorCode error;

    public resPrivilegesForIdentities() {
    }

    public resPrivilegesForIdentities(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // Each field must be non-null when encoding, and the order must match xdrDecode.
        list.xdrEncode(xdr);
        continuationCookie.xdrEncode(xdr);
        error.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        // The list is decoded first, so its full length is read from the stream before the cookie
        // and the error code.
        list = new mxsPrivilegesForIdentityList(xdr);
        continuationCookie = new mxsBytes(xdr);
        error = new mxsErrorCode(xdr);
    }

}
