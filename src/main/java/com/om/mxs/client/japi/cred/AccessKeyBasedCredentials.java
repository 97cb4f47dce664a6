/*
 * Credentials backed by an AccessKey: the principal is the key id and the credential is its
 * secret, each read from the key on every call. The byte and credential accessors throw
 * IllegalStateException once the key returns null, as AccessKey.Impl does after clear.
 */
package com.om.mxs.client.japi.cred;

import com.om.mxs.client.utils.Assertions;
import com.om.mxs.client.utils.UTF8Utils;

public class AccessKeyBasedCredentials extends Credentials {

	private final AccessKey _accessKey;

	AccessKeyBasedCredentials(AccessKey accessKey) {

		Assertions.assertArgumentNotNull(accessKey, "AccessKey cannot be null");
		// Stored by reference, so the caller's key and these credentials share one state.
		_accessKey = accessKey;
	}

	/**
	 * The access key id associated to the credentials
	 */
	public String getId() {
		return _accessKey.getId();
	}

	/**
	 * The access key secret associated to the credentials.
	 */
	public String getSecret() {
		return _accessKey.getSecret();
	}

	@Override
	public String getPrincipal() {
		return getId();
	}

	@Override
	public byte[] getPrincipalAsBytes() {

		String id = _accessKey.getId();
		if (null == id) {
			throwCredentialsDisposed();
		}

		return UTF8Utils.toBytes(id);
	}

	@Override
	Object getCredential() {
		String secret = _accessKey.getSecret();
		if (null == secret) {
			throwCredentialsDisposed();
		}
		return secret;
	}

	@Override
	public byte[] getCredentialsAsBytes() {
		byte[] secret = _accessKey.getSecretAsBytes();
		if (null == secret) {
			throwCredentialsDisposed();
		}
		// This is the key's own array, not a copy, so clear() zeroes what callers received.
		return secret;
	}

	@Override
	public void clear() {
		// Clearing the shared key also disables any other holder of the same AccessKey.
		_accessKey.clear();
	}

	private static void throwCredentialsDisposed() {
		throw new IllegalStateException("Cannot used disposed credentials");
	}
}
