/*
 * Decides during a secure connection whether to accept the server's certificate chain. It first
 * initialises security, then asks the security engine to validate the chain, and accepts only when
 * the engine returns a non-null result.
 */
package com.om.mxs.client.internal;

import com.om.mxs.client.net.security.SecurityEngine;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.security.SecurityCallbackClient;

/**
 * Trusts a secure connection when the server's certificate chain validates against the ObjectMatrix root
 * in the security engine.
 */
class SecurityClientCallback extends SecurityCallbackClient {

	private static final Logger _logger = Logger.getLogger(SecurityClientCallback.class.getName());

	private final String _clusterId;

	SecurityClientCallback(String clusterId) {
		_clusterId = clusterId;
	}

	@Override
	public boolean acceptServerChain(List<byte[]> encodedChain) {
		SecurityInit.initializeSecurity();
		try {
			if (SecurityEngine.getInstance().validateCertificateChain(encodedChain, true) != null) {
				return true;
			}
			_logger.log(Level.WARNING, "Server certificate chain not trusted, cluster: " + _clusterId);
		} catch (Exception e) {
			// Any exception from validation rejects the chain instead of propagating into the RPC
			// library; the cluster id is logged only as context.
			_logger.log(Level.WARNING, "Server certificate chain rejected, cluster: " + _clusterId, e);
		}
		return false;
	}
}
