/*
 * Pairs an access key with its secret bytes. The secret array is stored as passed, not copied, so
 * clear zero-fills the caller's array too before dropping both references.
 */
package com.om.mxs.client.internal;

import java.util.Arrays;

public class InternalAccessKey {

	private String _key;
	private byte[] _secret;
		
	private InternalAccessKey(String key, byte[] secret) {
		this._key = key;
		this._secret = secret;
	}
	
	public static InternalAccessKey from(String key, byte[]secret) {
		return new InternalAccessKey(key, secret);
	}
	
	String getKey() { return _key; }
	
	byte[] getSecret() { return _secret; }
	
	void clear() {
		final byte[] sec = _secret;
		if (sec != null) {
			Arrays.fill(sec, (byte)0); 
		}
		_key = null;
		_secret = null;
	}
}
