/*
 * Username and password credentials scoped by a space name. The principal joins both names with a
 * colon: space "s1" and user "u1" give "s1:u1", and the empty space name used for vault logins
 * gives ":u1". The password is copied on construction, and the UTF-8 byte forms are built lazily
 * and cached. clear() overwrites every array it holds.
 */
package com.om.mxs.client.japi.cred;

import com.om.mxs.client.utils.Assertions;
import com.om.mxs.client.utils.StringUtils;

import java.util.Arrays;

public class UsernamePasswordCredentials extends Credentials{

	private String _spaceName;
	private String _username;
	private char[] _password;
	private byte[] _principalAsBytes;
	private byte[] _pwdAsBytes;

	
	UsernamePasswordCredentials(String spaceName, String username, char[] password) {
		Assertions.assertArgumentNotNull(spaceName, "Illegal argument. Space name cannot be null");
		Assertions.assertArgumentNotNull(username, "Illegal argument. Username cannot be null");
		Assertions.assertArgumentNotNull(password, "Illegal argument. Password cannot be null");

		_spaceName = spaceName;
		_username = username;
		// The copy lets the caller wipe its own array without affecting these credentials.
		_password = Arrays.copyOf(password, password.length);
	}

	/**
	 * The space name associated to the credentials
	 */
	public String getSpaceName() {
		return _spaceName;
	}

	/**
	 * The user login associated to the credentials
	 */
	public String getLogin() {
		return _username;
	}

	/**
	 * The password associated to the credentials.
	 *
	 */
	public char[] getPassword() {
		// Returns the internal array, so clear() blanks what callers already hold.
		return _password;
	}

	


	@Override
	public String getPrincipal() {
		return _spaceName+":"+_username;
	}

	@Override
	Object getCredential() {
		return _password;
	}
	

	@Override
	public byte[] getPrincipalAsBytes() {
		if( _principalAsBytes == null ) {
			// Computed once; later calls return the same cached array.
			_principalAsBytes = StringUtils.getBytesUtf8(getPrincipal());
		}
		return _principalAsBytes;
	}

	@Override
	public byte[] getCredentialsAsBytes() {

		if (_pwdAsBytes == null) {
			// Converts through a temporary String to UTF-8 bytes, then caches the result.
			_pwdAsBytes = StringUtils.getBytesUtf8(new String(_password));
		}
		return _pwdAsBytes;
	}

	/**
	 * Arrays are overwritten before their references are dropped, so copies already handed out are
	 * wiped too.
	 */
	public void clear() {
		_spaceName = null;
		_username = null;

		if (_password != null) {
			Arrays.fill(_password, ' ');
		}
		_password = null;

		if (_principalAsBytes != null) {
			Arrays.fill(_principalAsBytes, (byte) 0);
		}
		_principalAsBytes = null;

		if (_pwdAsBytes != null) {
			Arrays.fill(_pwdAsBytes, (byte) 0);
		}
		_pwdAsBytes = null;
	}
}
