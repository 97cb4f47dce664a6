/*
 * XDR form of a reply carrying an array of object ids, a search cookie of raw bytes and an error
 * code. Decoding reads the three fields back in the same order encoding writes them, so the two
 * methods must change together.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class resObjectIdList implements XdrAble {
    public mxsObjectIdArray objectArray;
    public mxsBytes searchCookie;
    public mxsErrorCode error;

    public resObjectIdList() {
    }

    public resObjectIdList(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // Each field must be set before encoding; a null field throws NullPointerException at its
        // call.
        objectArray.xdrEncode(xdr);
        searchCookie.xdrEncode(xdr);
        error.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        objectArray = new mxsObjectIdArray(xdr);
        searchCookie = new mxsBytes(xdr);
        error = new mxsErrorCode(xdr);
    }

}
