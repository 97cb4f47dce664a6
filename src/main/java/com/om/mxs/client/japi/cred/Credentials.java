package com.om.mxs.client.japi.cred;

import com.om.mxs.client.utils.Assertions;

/**
 * Only the two subclasses in this package are recognised by copy().
 */
public abstract class Credentials {

	/**
	 * The user login associated to the credentials
	 */
	public abstract String getPrincipal();

	/**
	 * The user login associated to the credentials
	 */
	public abstract byte[] getPrincipalAsBytes();

	/**
	 * @return credential (UTF8 String or byte[] or password which SHOULD considered as DEAD by the caller (not caching it in non deterministically shoot-able objects))
	 */
	abstract Object getCredential();

	/**
	 * @return credential (raw byte[] which SHOULD considered as DEAD by the caller (not caching it in non deterministically shoot-able objects))
	 */
	public abstract byte[] getCredentialsAsBytes();

	/**
	 * Clear all sensitive (user id, passwords) of this object
	 */
	public abstract void clear();

	/**
	 * Protected so that the factory methods remain the way to build credentials.
	 */
	protected Credentials() {
	}

	public static Credentials newAccessKeyCredentials(AccessKey accessKey) {
		return new AccessKeyBasedCredentials(accessKey);
	}

	public static Credentials newAccessKeyCredentials(String accessKeyId, String accessKeySecret) {
		return new AccessKeyBasedCredentials(AccessKey.create(accessKeyId, accessKeySecret));
	}

	public static Credentials newAccessKeyCredentials(char[] accessKeyId, char[] accessKeySecret) {
		return new AccessKeyBasedCredentials(AccessKey.create(accessKeyId, accessKeySecret));
	}

	/**
	 * Creates a credentials object for space object names.
	 * 
	 * @param spaceName
	 * @param username
	 * @param password
	 * @return Credentials
	 */
	public static Credentials newSpacenameUsernamePasswordCredentials(String spaceName, String username, String password) {
		// Checked here because toCharArray on null would throw NullPointerException before the
		// assertion message could be used.
		Assertions.assertArgumentNotNull(password, "Illegal argument. Password cannot be null");
		return newSpacenameUsernamePasswordCredentials(spaceName, username, password.toCharArray());
	}

	/**
	 * Creates a credentials object for space object names.
	 * 
	 * @param spaceName
	 * @param username
	 * @param password
	 * @return Credentials
	 */
	public static Credentials newSpacenameUsernamePasswordCredentials(String spaceName, String username, char[] password) {
		return newUsernamePasswordCredentials(spaceName, username, password);
	}

	/**
	 * Creates a credentials object for vault object names.
	 * 
	 * @param username
	 * @param password
	 * @return Credentials
	 */
	public static Credentials newUsernamePasswordCredentials(String username, String password) {
		// A null password fails here with NullPointerException from toCharArray.
		return newUsernamePasswordCredentials(username, password.toCharArray());
	}

	/**
	 * Creates a credentials object for vault object names.
	 * 
	 * @param username
	 * @param password
	 * @return Credentials
	 */
	public static Credentials newUsernamePasswordCredentials(String username, char[] password) {
		// Vault credentials use an empty space name, so the principal for user "user1" is
		// ":user1".
		return newUsernamePasswordCredentials("", username, password);
	}

	/**
	 * Makes a copy of the credentials object and returns the copy.
	 * 
	 * @return an instance of the copy
	 */
	public static Credentials copy(Credentials cred) {
		// Copy it if not null, otherwise return null.
		if (cred == null)
			return null;

		// Copying cleared credentials fails, because their null fields trip the constructor
		// assertions. The copy gets its own password array.
		if (cred instanceof UsernamePasswordCredentials) {
			UsernamePasswordCredentials cast = (UsernamePasswordCredentials) cred;
			return newSpacenameUsernamePasswordCredentials(cast.getSpaceName(), cast.getLogin(), cast.getPassword());
		}
		
		if (cred instanceof AccessKeyBasedCredentials) {
			AccessKeyBasedCredentials cast = (AccessKeyBasedCredentials) cred;
			// The secret goes through getSecret() as a String and back to UTF-8 bytes, not as the
			// raw bytes.
			return newAccessKeyCredentials(cast.getPrincipal(), cast.getSecret());
		}

		// Any other subclass is rejected.
		throw new IllegalArgumentException("Unexpected credentials type: " + cred);
	}

	/**
	 * A null space name becomes "", so the principal always has the "space:" prefix.
	 */
	private static Credentials newUsernamePasswordCredentials(String spaceName, String username, char[] password) {
		if (spaceName == null)
			spaceName = "";

		return new UsernamePasswordCredentials(spaceName, username, password);
	}
}
