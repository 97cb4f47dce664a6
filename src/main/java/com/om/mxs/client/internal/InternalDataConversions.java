/*
 * Converts an authentication command result into session info, wrapping its session key and secret
 * in an InternalAccessKey; a null result yields null instead of throwing.
 */
package com.om.mxs.client.internal;

import com.om.mxs.client.internal.command.AuthenticateCmd;
import com.om.mxs.client.japi.internal.AuthenticationSessionInfo;

public class InternalDataConversions {
	
	private InternalDataConversions() {}

	public static AuthenticationSessionInfo asSessionInfo(AuthenticateCmd.AuthenticationResultInternal r) {
		if (r == null) {
			return null;
		}
		final InternalAccessKey accessKey = InternalAccessKey.from(r.sessionKey, r.sessionSecret);
		return new AuthenticationSessionInternalInfo(r.userId, r.userAttrs, accessKey);
	}
}
