/*
 * XDR record pairing an identity with its privilege list, identity first on the wire in both
 * directions.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class mxsPrivilegesForIdentity implements XdrAble {
    public mxsIdentity identity;
    public mxsPrivilegeList privileges;

    public mxsPrivilegesForIdentity() {
    }

    /**
     * Decodes at construction, building the nested identity and then the privilege list from the
     * same stream in sequence.
     */
    public mxsPrivilegesForIdentity(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // Both fields must be non-null; the order must match xdrDecode.
        identity.xdrEncode(xdr);
        privileges.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        identity = new mxsIdentity(xdr);
        privileges = new mxsPrivilegeList(xdr);
    }

}
