/* Stand-in: part of the project's own ONC RPC library (replaces the maker's customised org.acplt.oncrpc library) */
package org.acplt.oncrpc;

import java.io.IOException;

/** An object that encodes itself to and decodes itself from XDR. */
public interface XdrAble {
    void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException;
    void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException;
}
