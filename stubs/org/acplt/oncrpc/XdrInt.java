/* Stand-in: part of the project's own ONC RPC library (replaces the maker's customised org.acplt.oncrpc library) */
package org.acplt.oncrpc;

import java.io.IOException;

/** An XDR int. */
public class XdrInt implements XdrAble {
    private int _value;

    public XdrInt() {
    }

    public XdrInt(int value) {
        _value = value;
    }

    public int intValue() {
        return _value;
    }

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        xdr.xdrEncodeInt(_value);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        _value = xdr.xdrDecodeInt();
    }
}
