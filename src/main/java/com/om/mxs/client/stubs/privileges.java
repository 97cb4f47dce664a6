/*
 * XDR record for a privileges entry: an entity id, an integer type and a permission list, always
 * in that order on the wire.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class privileges implements XdrAble {
    public mxsEntityId entityId;
    /**
     * Sent and read as a plain XDR int with no range check.
     */
    public int type;
    public mxsPermissionList permissions;

    public privileges() {
    }

    public privileges(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // All three fields are encoded back to back with no tag, so the order must match xdrDecode
        // exactly.
        entityId.xdrEncode(xdr);
        xdr.xdrEncodeInt(type);
        permissions.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        // Builds new nested objects from the stream, replacing whatever the fields held before.
        entityId = new mxsEntityId(xdr);
        type = xdr.xdrDecodeInt();
        permissions = new mxsPermissionList(xdr);
    }

}
