/*
 * XDR form of a search term: a key and a value as raw bytes, a nested termArray and an operator as
 * an unsigned 32-bit value. Because a term holds a termArray of terms, terms nest to whatever
 * depth the stream carries.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class term implements XdrAble {
    public mxsBytes key;
    public mxsBytes value;
    public termArray array;
    public mxsUInt32 xoperator;

    public term() {
    }

    public term(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        key.xdrEncode(xdr);
        value.xdrEncode(xdr);
        // array must not be null; a term with no nested terms needs an empty termArray, which
        // encodes as a count of 0.
        array.xdrEncode(xdr);
        xoperator.xdrEncode(xdr);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        key = new mxsBytes(xdr);
        value = new mxsBytes(xdr);
        // Decoding recurses here: each nested term is read in full before xoperator is read.
        array = new termArray(xdr);
        xoperator = new mxsUInt32(xdr);
    }

}
