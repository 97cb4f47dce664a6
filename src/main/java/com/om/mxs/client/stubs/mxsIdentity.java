/*
 * XDR record for an identity: an id, an integer type and a metadata list of attributes, written
 * and read in that order.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class mxsIdentity implements XdrAble {
    public mxsIdentityId id;
    /**
     * Values such as those in mxsIdentityType go here, but it is sent as a plain XDR int, so any
     * int passes unchecked.
     */
    public int type;
    public mxsMetadataListV2 attrs;

    public mxsIdentity() {
    }

    public mxsIdentity(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // id and attrs must be set before encoding; the type int sits between them on the wire.
        id.xdrEncode(xdr);
        xdr.xdrEncodeInt(type);
        attrs.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        id = new mxsIdentityId(xdr);
        type = xdr.xdrDecodeInt();
        attrs = new mxsMetadataListV2(xdr);
    }

}
