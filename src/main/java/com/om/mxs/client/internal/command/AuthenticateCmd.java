/*
 * Logs a user in with either a username and password or an access key, sending a length-prefixed
 * token through rpcAuthenticate_4 and turning the reply into an AuthenticationResultInternal.
 * execute picks the path by the credentials' runtime type. Both paths store the raw reply, copy
 * its error code into the base command, then build the result from the reply's channel info and
 * identity. Token buffers holding credentials are overwritten with zeros in finally blocks,
 * including when the RPC throws.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.internal.MetadataConversion;
import com.om.mxs.client.japi.cred.AccessKeyBasedCredentials;
import com.om.mxs.client.japi.cred.Credentials;
import com.om.mxs.client.japi.cred.UsernamePasswordCredentials;
import com.om.mxs.client.stubs.mxsAttributeV2;
import com.om.mxs.client.stubs.mxsAuthChannelInfo;
import com.om.mxs.client.stubs.mxsAuthTokenBytes;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.resMxsAuthResult;
import com.om.mxs.client.utils.UTF8Utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;

import org.acplt.oncrpc.Helix;
import org.acplt.oncrpc.OncRpcException;

public class AuthenticateCmd extends Command
{
	/**
	 * Byte length reserved at the end of the access-key token for the Helix output.
	 */
	private static final int HELIX_MAC_LEN = 16;
	/**
	 * Number of random bytes that prefix the credentials in the access-key input and are also sent
	 * unencrypted in the token.
	 */
	private static final int ACCESSKEY_AUTH_V1_DATA_LEN = 16;

	private static final mxsUInt32 AUTH_METHOD_LOGINPWD = new mxsUInt32( 1 );
	private static final mxsUInt32 AUTH_METHOD_ACCESSKEY = new mxsUInt32( 2 );

	private static final mxsUInt32 AUTH_LOGINPWD_VER = new mxsUInt32( 1 );
	private static final mxsUInt32 AUTH_ACCESSKEY_VER = new mxsUInt32( 1 );

	private final Credentials _cred;
	
	private resMxsAuthResult _result;
	private AuthenticationResultInternal _authInfo;

	/**
	 * Package-private, so instances come from CommandFactory; no target ids are passed, only the
	 * USER target type.
	 */
	AuthenticateCmd( Credentials cred )
	{
		super( (String[])null, mxsTargetType.USER, "operation.authphase" );
		_cred = cred;
		setRequiresSecure();
	}

	@Override
	protected void execute() throws IOException, OncRpcException
	{
		if( _cred instanceof UsernamePasswordCredentials )
			doAuthenticationWithLogin();
		else if( _cred instanceof AccessKeyBasedCredentials )
			doAuthenticationWithAccessKey();
		else
			throw new IllegalArgumentException( "Unexpected credentials type: " + _cred );
	}

	public AuthenticationResultInternal getResult()
	{
		return _authInfo;
	}

	private void doAuthenticationWithAccessKey() throws OncRpcException, IOException
	{
		byte[] msg = null, input = null;
		try
		{
			final byte[] principal = _cred.getPrincipalAsBytes();
			final byte[] credentials = _cred.getCredentialsAsBytes();

			// Input layout is 16 random bytes followed by the credential bytes; the whole array is
			// filled with random bytes first, and the credential copy then overwrites everything
			// from offset 16 on.
			input = new byte[ACCESSKEY_AUTH_V1_DATA_LEN + credentials.length];
			final SecureRandom rnd = new SecureRandom();
			rnd.nextBytes( input );
			System.arraycopy( credentials, 0, input, ACCESSKEY_AUTH_V1_DATA_LEN, credentials.length );

			// Token layout is a 4-byte principal length, the principal, a 4-byte length of 32 (16
			// + 16), the 16 random bytes, then 16 bytes of Helix output. For a 5-byte principal
			// the token is 45 bytes, the random bytes sit at offsets 13 to 28 and the Helix output
			// starts at 29.
			msg = new byte[4 + principal.length + 4 + ACCESSKEY_AUTH_V1_DATA_LEN + HELIX_MAC_LEN];
			final Helix helix = new Helix();
			helix.initDefault();
			// Encryption runs before the header is written; the header and random bytes end at
			// offset 28, so they never overlap the region holding the Helix output.
			helix.encrypt( input, 0, input.length, null, 0, msg, 4 + principal.length + 4 + ACCESSKEY_AUTH_V1_DATA_LEN );
			final ByteBuffer bb = ByteBuffer.wrap( msg );
			// ByteBuffer writes ints big-endian by default, so both length prefixes go out in
			// network byte order.
			bb.putInt( principal.length );
			bb.put( principal );
			bb.putInt( HELIX_MAC_LEN + ACCESSKEY_AUTH_V1_DATA_LEN );
			System.arraycopy( input, 0, msg, 4 + principal.length + 4, ACCESSKEY_AUTH_V1_DATA_LEN );

			final mxsAuthTokenBytes token = new mxsAuthTokenBytes( new mxsBytes( msg ) );
			_result = getWorker().rpcAuthenticate_4( AUTH_METHOD_ACCESSKEY, AUTH_ACCESSKEY_VER, token );
			// Only on a zero error code are the reply's channel key and secret replaced with the
			// principal and credential bytes, so the session key built later is the principal and
			// the session secret is the credential.
			if( _result != null && _result.value.error.value.value == 0 )
			{
				final mxsAuthChannelInfo chInfo = _result.value.chInfo;
				chInfo.key.value = _cred.getPrincipalAsBytes();
				chInfo.key.off = 0;
				chInfo.key.len = _result.value.chInfo.key.value.length;
				chInfo.secret.value = _cred.getCredentialsAsBytes();
				chInfo.secret.off = 0;
				chInfo.secret.len = _result.value.chInfo.secret.value.length;
			}
		}
		finally
		{
			if( input != null )
				Arrays.fill( input, (byte)0 );

			if( msg != null )
				Arrays.fill( msg, (byte)0 );
		}


		if( _result != null )
			set_errorCode( _result.value.error );

		_authInfo = buildAuthInfo();
	}

	private void doAuthenticationWithLogin() throws OncRpcException, IOException
	{
		final byte[] principal = _cred.getPrincipalAsBytes();
		final byte[] credentials = _cred.getCredentialsAsBytes();

		// Token layout is a 4-byte principal length, the principal, a 4-byte credential length,
		// then the credential; a 3-byte principal and a 6-byte password give 4 + 3 + 4 + 6 = 17
		// bytes.
		final byte[] bytes = new byte[4 + principal.length + 4 + credentials.length];
		final ByteBuffer bb = ByteBuffer.wrap( bytes );
		bb.putInt( principal.length );
		bb.put( principal );
		bb.putInt( credentials.length );
		bb.put( credentials );

		final mxsAuthTokenBytes token = new mxsAuthTokenBytes( new mxsBytes( bytes ) );
		try
		{
			_result = getWorker().rpcAuthenticate_4( AUTH_METHOD_LOGINPWD, AUTH_LOGINPWD_VER, token );
		}
		finally
		{
			// The token is zeroed once the RPC returns or throws.
			Arrays.fill( bytes, (byte)0 );
		}
		set_errorCode( _result.value.error );
		_authInfo = buildAuthInfo();
	}

	/**
	 * Reads the user id, attribute list, channel key and secret from the last reply; the
	 * attributes become a map via MetadataConversion and the key bytes become the session key
	 * string through UTF8Utils.
	 */
	private AuthenticationResultInternal buildAuthInfo()
	{
		final byte[] key = _result.value.chInfo.key.value;
		final byte[] sessionSecret = _result.value.chInfo.secret.value;
		final String userId = _result.value.identity.id.value.value;
		final mxsAttributeV2[] attrs = _result.value.identity.attrs.value;
		final Map<String, Attribute> userAttrs = MetadataConversion.decodeAsMap( attrs );
		final String sessionKey = UTF8Utils.bytesToString( key );
		return new AuthenticationResultInternal( userId, userAttrs, sessionKey, sessionSecret );
	}

	/**
	 * Holder of the authentication outcome with final fields; the secret array and attribute map
	 * are stored exactly as passed in.
	 */
	public static class AuthenticationResultInternal
	{
		public final String userId;
		public final Map<String,Attribute> userAttrs;
		public final String sessionKey;
		public final byte[] sessionSecret;

		private AuthenticationResultInternal( String userId, Map<String,Attribute> userAttrs, String sessionKey, byte[] sessionSecret )
		{
			this.userId = userId;
			this.userAttrs = userAttrs;
			this.sessionKey = sessionKey;
			this.sessionSecret = sessionSecret;
		}
	}
}
