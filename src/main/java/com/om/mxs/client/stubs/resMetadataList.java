package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Encodes a metadata list, then a cookie as mxsBytes, then an error code, and decodes them in the
 * same sequence. XDR carries no field tags, so the two methods must keep this order. The 4-byte
 * error code comes last on the wire. Encoding requires all three fields to be set.
 */
public class resMetadataList implements XdrAble {
    public mxsMetadataList metadata;
    public mxsBytes metadataCookie;
    public mxsErrorCode error;

    public resMetadataList() {
    }

    public resMetadataList(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        metadata.xdrEncode(xdr);
        metadataCookie.xdrEncode(xdr);
        error.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        metadata = new mxsMetadataList(xdr);
        metadataCookie = new mxsBytes(xdr);
        error = new mxsErrorCode(xdr);
    }

}
