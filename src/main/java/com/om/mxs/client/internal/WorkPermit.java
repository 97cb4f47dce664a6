/*
 * Wraps a work permit response from the RPC layer together with the access key and protocol it was
 * granted for. authenticate turns the permit's cookie and the key's secret into the bytes sent to
 * prove the permit. convertWorkPermitForWorker rebuilds the permit with a given list of node IPs,
 * and getTargetIPs checks and returns the permit's node list. cloneWith keeps the key and protocol
 * while swapping in a new permit.
 */
package com.om.mxs.client.internal;

import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsNodeArray;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.resWorkPermit;

import java.io.IOException;
import java.util.logging.Logger;

import org.acplt.oncrpc.Helix;

/**
 * High level Work Permit, with
 * <ul>
 * <li>Cookie
 * <li>Node Details
 * <li>protocol
 * </ul>
 */
public class WorkPermit {
    private static final Logger _logger = Logger.getLogger(WorkPermit.class.getName());
    private final resWorkPermit _permit;
    private final InternalAccessKey _keyPair; 
    private final int _protocol;

    public WorkPermit(InternalAccessKey keypair, resWorkPermit permit, int protocol) {
        _permit = permit;
        _keyPair = keypair;
        _protocol = protocol;
    }

    public resWorkPermit get_permit() {
        return _permit;
    }

    public int get_protocol() {
        return _protocol;
    }

    public mxsBytes authenticate() {
        final byte[] source = _permit.cookie.value;
        final byte[] authSecret = _keyPair.getSecret();

        // The result holds the cookie followed by 16 more bytes. For example, an 8-byte cookie
        // gives a 24-byte result with the cookie at 0..7.
        final byte[] result = new byte[source.length + 16];
        System.arraycopy(source, 0, result, 0, source.length);

        // The challenge is the cookie followed by the secret. An 8-byte cookie and a 20-byte
        // secret give 28 bytes.
        final byte[] challenge = new byte[source.length + authSecret.length];
        System.arraycopy(source, 0, challenge, 0, source.length);
        System.arraycopy(authSecret, 0, challenge, source.length, authSecret.length);

        Helix alg = new Helix();
        alg.initDefault();
        // Writes its output into the result starting right after the cookie, at offset
        // source.length.
        alg.encrypt(challenge, 0, challenge.length, null, 0, result, source.length);
        return new mxsBytes(result);
    }

    public WorkPermit cloneWith(resWorkPermit permit) {
        return new WorkPermit(this._keyPair, permit, this.get_protocol());
    }

    /**
     * <p>
     * Convert a work permit to another, for RPC. This other
     * implementation provides a more natural structure for RPC XDR layer.
     */
    public resWorkPermit convertWorkPermitForWorker(String[] ips) {
        final resWorkPermit wp_old = get_permit();
        final resWorkPermit wp_new = new resWorkPermit();
        // The cookie and error objects are shared with this permit, not copied.
        wp_new.cookie = wp_old.cookie;
        wp_new.error = wp_old.error;
        // Null IPs still yield a permit, with an empty node array, and a warning is logged.
        if (ips == null) {
            _logger.warning("IPs are null, could not convert work permit: " + this);
            ips = new String[0];
        }
        final mxsString[] mxs = new mxsString[ips.length];
        for (int i = 0; i < ips.length; i++) {
            mxs[i] = new mxsString(ips[i]);
        }
        wp_new.nodeArray = new mxsNodeArray(mxs);
        return wp_new;
    }

    /**
     * Throws IOException when the permit, its node array or the array's contents are null, or when
     * the array is empty. Otherwise it returns the permit's own array.
     */
    public mxsString[] getTargetIPs() throws IOException {
        final resWorkPermit rwp = get_permit();
        if (rwp == null) {
            throw new IOException("WorkPermit details NULL");
        }
        if (rwp.nodeArray == null || rwp.nodeArray.value == null) {
            throw new IOException("Invalid node array in work permit, array: "
                    + rwp.nodeArray);
        }
        if (rwp.nodeArray.value.length == 0) {
            throw new IOException("No IP address(es) in work permit");
        }

        return rwp.nodeArray.value;
    }

    @Override
    public String toString() {
        return super.toString() + ":[_permit=" + _permit + ", _protocol=" + _protocol + "]";
    }
}
