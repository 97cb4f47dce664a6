/*
 * XDR record for an entity made of a string id, a byte payload and a metadata list, in that wire
 * order for both directions.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class mxsEntityWithMd implements XdrAble {
    public mxsString id;
    public mxsBytes data;
    public mxsMetadataListV2 metadata;

    public mxsEntityWithMd() {
    }

    /**
     * Decodes at construction; the fields are read back in the same order xdrEncode writes them.
     */
    public mxsEntityWithMd(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // Every field must be non-null here, and this order must stay in step with xdrDecode or
        // the two sides will misread each other.
        id.xdrEncode(xdr);
        data.xdrEncode(xdr);
        metadata.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        id = new mxsString(xdr);
        data = new mxsBytes(xdr);
        metadata = new mxsMetadataListV2(xdr);
    }

}
