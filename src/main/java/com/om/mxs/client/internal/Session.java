/*
 * Holds the cluster id, vault, access key id, secret bytes and protocol that identify a client's
 * requests. The private constructor swaps null or missing values for fixed defaults, so the
 * getters never return null for cluster, vault, user or secret. Callers build a session through
 * newSession, which turns a string secret into UTF-8 bytes. They can also go through
 * enhancedWithOperationContextIfAvailable, which rebuilds it from the current thread's operation
 * context when one exists.
 */
package com.om.mxs.client.internal;

import com.om.mxs.client.utils.RpcUtils;
import com.om.mxs.client.utils.UTF8Utils;
import com.om.mxs.util.OID;

/**
 * Session data structure
 * 
 *
 */
public class Session {
	private static final OID OID_NULL_VAULE = new OID();

	private static final String STRING_UNKNOWN = "unknown";

	private final OID _clusterId;

	private final String _protocolName;
	private final int _protocolType;

	private String _vault;
	private String _user;
	private byte[] _passwordAsBytes;
	
	/**
	 * Defaults: a null cluster becomes OID_NULL_VAULE, a null vault becomes that OID's string
	 * form, and a null or empty key id becomes "unknown". A null secret becomes the UTF-8 bytes of
	 * "unknown". The protocol type is looked up from the name once, here.
	 */
	private Session(OID clusterId, String vault, String accessKeyId, byte[] accessKeySecret, String protocolName) {
		_clusterId = clusterId == null ? OID_NULL_VAULE : clusterId;
		_vault = vault == null ? OID_NULL_VAULE.toString() : vault;
		_user = accessKeyId == null || accessKeyId.isEmpty() ? STRING_UNKNOWN : accessKeyId;
		_passwordAsBytes = accessKeySecret == null ? UTF8Utils.toBytes(STRING_UNKNOWN) : accessKeySecret;
		_protocolName = protocolName;
		_protocolType = RpcUtils.getTcpTypeForProtoName(_protocolName);	

	}

	public static Session newSession(OID clusterId, String vaultId, String accessKeyId, String accessKeySecret, String protocolName) {
		// A null secret is replaced before encoding, so the constructor always gets bytes from
		// this path.
		String nonNullSecret = accessKeySecret == null ? STRING_UNKNOWN : accessKeySecret;
		byte[] secretBytes = UTF8Utils.toBytes(nonNullSecret);
		return new Session(clusterId, vaultId, accessKeyId, secretBytes, protocolName);
	}
	
	/**
	 * Enhance session with thread local data about an operation. 
	 * 
	 * @see OperationThreadContext
	 */
	public static Session enhancedWithOperationContextIfAvailable(Session session) {
		if (session == null) {
			throw new IllegalArgumentException("Session cannot be null");
		}

		// With a context, the vault and access key come from the context, while the cluster id and
		// protocol name are kept from the given session. All of them still pass through the
		// constructor's null defaults.
		OperationThreadContext.OperationContext ctx = OperationThreadContext.getOperationContext();
		if (ctx == null) {
			// we do not have a context, nothing to rebuild
			return session;
		}

		return new Session(session.get_clusterId(), 
				ctx.vaultId, 
				ctx.accessKey.getKey(),
				ctx.accessKey.getSecret(),
				session.getProtocolName());
	}

	public String getVault() {
		return _vault;
	}

	public String getUser() {
		return _user;
	}
	
	public String getPassword() {
		return UTF8Utils.bytesToString(_passwordAsBytes);
	}

	/**
	 * Returns the stored array itself, so a caller that changes it changes this session's secret.
	 */
	public byte[] getPasswordAsBytes() {
		return _passwordAsBytes;
	}

	public OID get_clusterId() {
		return _clusterId;
	}

	public int getProtocolType() {
		return _protocolType;
	}
	
	String getProtocolName() {
		return _protocolName;
	}

	@Override
	public String toString() {
		// The secret is left out of the text on purpose of this format: only cluster, vault and
		// user are shown.
		return super.toString() + ":[clusterId=" + _clusterId + 
				", vaultId=" + _vault + 
				", user=" + _user + "]";
	}
}
