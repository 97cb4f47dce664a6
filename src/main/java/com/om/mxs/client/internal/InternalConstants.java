package com.om.mxs.client.internal;

/**
 * Abstract with a private constructor, so it is never instantiated.
 */
public abstract class InternalConstants {

	private InternalConstants() {}
	
	/** WARN: not a part of API (for testing purpose only) */
	public static final String MXSCLIENT_TEST_OPENWRITEEXT_PARAMS = "mxsclient.test_openwriteext_params";
	
}
