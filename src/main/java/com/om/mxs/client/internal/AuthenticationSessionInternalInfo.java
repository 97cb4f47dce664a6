/*
 * Holds what an authentication produced: the user id, the user's attribute map and a session
 * access key. Full name and space id are read from the map and fall back to an empty string when
 * the map or attribute is absent or the value is not a String. clear wipes the key's secret, after
 * which getSessionAccessKey returns null.
 */
package com.om.mxs.client.internal;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.japi.internal.AuthenticationSessionInfo;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

final class AuthenticationSessionInternalInfo implements AuthenticationSessionInfo {

	private static final Logger _logger = Logger.getLogger(AuthenticationSessionInternalInfo.class.getName());
	
	private final String _userId;
	
	private InternalAccessKey _sessionAccessKey;
	
	private final Map<String, Attribute> _userAttrs;

	AuthenticationSessionInternalInfo(String userId, Map<String, Attribute> userAttrs, InternalAccessKey sessionAccessKey) {
		_userId = userId;
		_userAttrs = userAttrs;
		_sessionAccessKey = sessionAccessKey;
	}

	InternalAccessKey getSessionAccessKey() { return _sessionAccessKey; }
	
	@Override public void clear() {
		// Reading the field once into a local keeps the null check and the clear call on the same
		// reference.
		InternalAccessKey ak = _sessionAccessKey;
		if (ak != null) {
			ak.clear();
		}
		_sessionAccessKey = null;
	}

	@Override public String getUserId() { return _userId; }

	@Override public String getUserFullname() {
		if (_userAttrs == null) {
			return "";
		}
		return decodeAttrToStringOrEmpty(UserKeys.USER_FULLNAME);
	}
	
	@Override public String getSpaceId() {
		if (_userAttrs == null) {
			return "";
		}
		return decodeAttrToStringOrEmpty(UserKeys.SPACE_ID);
	}
	
	/**
	 * Callers check _userAttrs for null first. A missing attribute or null value gives an empty
	 * string; a non-String value is logged as a warning and also gives an empty string.
	 */
	private String decodeAttrToStringOrEmpty(String key) {
		final Attribute attr = _userAttrs.get(key);
		final Object value = attr == null ? "" : attr.getValue();
		if (value instanceof String) {
			return (String)value;
		} else if (value == null) {
			return "";
		}
		final String type = value.getClass().getName();
		_logger.log(Level.WARNING, "Attribute value is not a String but: " + type + ", key: " + key + ", userId: " + _userId);
		return "";
	}
	
	@Override public String toString() {
		return "AuthenticatedUserInternalInfo_[userId=" + _userId + ", userAttrs=" + _userAttrs + "]";
	}
}
