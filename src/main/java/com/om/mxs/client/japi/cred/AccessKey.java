package com.om.mxs.client.japi.cred;

import com.om.mxs.client.utils.ArrayUtils;
import com.om.mxs.client.utils.Assertions;
import com.om.mxs.client.utils.StringUtils;
import com.om.mxs.client.utils.UTF8Utils;

import java.util.Arrays;

/**
 * 
 * Interface describing access key (it's id and secret).
 * 
 * The objects are supposed to be transfered through API, without to be persisted/cached.
 * 
 * The reason is that access to underlying (unprotected) secret would require to use unprotected data 
 * (byte[] or String) to cache it.
 * This API cannot implies strong secret policies as any application can directly persists a simple 
 * String object (without throw this API).
 * 
 * 
 */
public abstract class AccessKey {

	/**
	 * Access key identifier associated to this key
	 * 
	 * @return the access key id
	 */
	public abstract String getId();

	
	/**
	 * Secret key associated to this key
	 * 
	 * The users SHOULD prefer to use a byte[] assiciated to this key. Access key ciphered secrets could then be used by the API user interpreted as byte[] without involving String
	 * objects (which are unprotected by KEY API policy)
	 * Access key composed of unprintable characters will be displayed by this method in a strange way, as simplestring
	 * 
	 * @return the secret key
	 */
	public abstract String getSecret();
	
	
	/**
	 * Secret key associated to this key in byte[]
	 * 
	 * @return the secret key as bytes
	 */
	public abstract byte[] getSecretAsBytes();
	
	
	/**
	 * Clear secrets key internally (secretKey and secretKeyAsBytes)
	 */
	public abstract void clear();
	

	/**
	 * Factory method that create a new instance of this object from an accessKeyId and a byte array representing access key secret (or a cyphered secret).
	 * 
	 * @param accessKeyId Access Key identifier
	 * @param accessKeySecret the access key secret (or cyphered secret) used to validate users access.
	 * @return an object that describe an access key
	 */
	public static AccessKey create(byte[] accessKeyId, byte[] accessKeySecret) {
       	// The id bytes are decoded to a String. The secret bytes are copied by Impl, so the caller
       	// may wipe its own array.
       	verifyParameters(accessKeyId, accessKeySecret);
        return new Impl(StringUtils.bytesToString(accessKeyId), accessKeySecret);
    }
	
	public static AccessKey create(String accessKeyId, char[] accessKeySecret) {
		verifyParameters(accessKeyId, accessKeySecret);
		// The char[] secret is encoded to UTF-8 bytes. The caller's array is not retained.
		return new Impl(accessKeyId, StringUtils.getBytesUtf8(accessKeySecret));
	}

	public static AccessKey create(char[] accessKeyId, char[] accessKeySecret) {
		verifyParameters(accessKeyId, accessKeySecret);
		return new Impl(new String(accessKeyId), StringUtils.getBytesUtf8(accessKeySecret));
	}

	public static AccessKey create(String accessKeyId, String accessKeySecret) {
		verifyParameters(accessKeyId, accessKeySecret);
		return new Impl(accessKeyId , StringUtils.getBytesUtf8(accessKeySecret));
	}

	

	/**
	 * Only null is rejected; an empty id or secret is accepted.
	 */
	private static void verifyParameters(Object accessKeyId, Object accessKeySecret) {
		Assertions.assertArgumentNotNull(accessKeyId, "AccessKey ID cannot be null");
		Assertions.assertArgumentNotNull(accessKeySecret, "AccessKey secret cannot be null");
	}
	
	static class Impl extends AccessKey {
		
		private String id;
		private byte[] secret;

		Impl(String id, byte[] secret){
			this.id=id;
			// A private copy, so wiping the caller's array and clearing this key do not affect
			// each other.
			this.secret = Arrays.copyOf(secret, secret.length);

		}
		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getSecret() {
			// Decodes a new String on every call. That String cannot be wiped by clear().
			return UTF8Utils.bytesToString(secret);
		}


		@Override
		public byte[] getSecretAsBytes() {
			// Returns the internal array itself. Caller writes change this key, and clear() zeroes
			// what callers still hold.
			return secret;
		}

		@Override
		public void clear() {
			// After this call, getId and getSecretAsBytes return null.
			id=null;
			ArrayUtils.clear(secret);
			secret=null;
		}

	}
}
