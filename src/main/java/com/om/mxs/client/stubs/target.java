/*
 * XDR form of a list of strings followed by an int type. The list travels as a count and then each
 * string, in the order used by both encode and decode.
 */
package com.om.mxs.client.stubs;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class target implements XdrAble {
    public mxsString[] targets;
    public int type;

    public target() {
    }

    public target(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    @Override
    public void xdrEncode(XdrEncodingStream xdr)
            throws OncRpcException, IOException {
        // The length prefix lets decode size the array before reading elements; an empty array
        // encodes as a single 0. targets must not be null.
        xdr.xdrEncodeInt(targets.length);
        for (int i = 0; i < targets.length; i++) {
            targets[i].xdrEncode(xdr);
        }
        xdr.xdrEncodeInt(type);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        // The array is allocated from the count read off the stream; a negative count makes the
        // allocation throw NegativeArraySizeException.
        int targetsSize = xdr.xdrDecodeInt();
        targets = new mxsString[targetsSize];
        for (int i = 0; i < targetsSize; i++) {
            targets[i] = new mxsString(xdr);
        }
        type = xdr.xdrDecodeInt();
    }

}
