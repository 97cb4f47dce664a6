/* Stand-in: part of the project's own ONC RPC library (replaces the maker's customised org.acplt.oncrpc library) */
package org.acplt.oncrpc;

/** XDR void: encodes to nothing. */
public class XdrVoid implements XdrAble {
    public static final XdrVoid XDR_VOID = new XdrVoid();

    public void xdrEncode(XdrEncodingStream xdr) {
    }

    public void xdrDecode(XdrDecodingStream xdr) {
    }
}
