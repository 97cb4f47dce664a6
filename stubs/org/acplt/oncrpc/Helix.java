/* Stand-in: part of the project's own ONC RPC library (replaces the maker's customised org.acplt.oncrpc library).
 * This is NOT the Helix cipher: the MAC is the first 16 bytes of HmacSHA256 under a fixed built-in key, so it is
 * deterministic and the same for the client and the stand-in server, but cannot match a real MatrixStore. */
package org.acplt.oncrpc;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Stand-in for the Helix MAC (see the note above). */
public class Helix {
    private static final byte[] DEFAULT_KEY = "org.acplt.oncrpc.Helix stand-in default key".getBytes(Charset.forName("UTF-8"));

    private Mac _mac;

    public void initDefault() {
        try {
            _mac = Mac.getInstance("HmacSHA256");
            _mac.init(new SecretKeySpec(DEFAULT_KEY, "HmacSHA256"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("HmacSHA256 unavailable", e);
        }
    }

    /**
     * Writes the 16-byte MAC of in[inOff, inOff + len) at mac[macOff]. The stand-in does not encrypt: out and outOff
     * are ignored (the callers pass null).
     */
    public void encrypt(byte[] in, int inOff, int len, byte[] out, int outOff, byte[] mac, int macOff) {
        _mac.update(in, inOff, len);
        System.arraycopy(_mac.doFinal(), 0, mac, macOff, 16);
    }
}
