/*
 * Sends a password change through rpcChangePassword_4 using the permit's cookie, encoded as a
 * version byte, a 4-byte length and the UTF-8 bytes. The constructor keeps its own copy of the
 * characters, which eraseCachedPassword overwrites with spaces and drops. The encoded bytes are
 * zeroed after the RPC, whether or not it throws.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsTargetType;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.acplt.oncrpc.OncRpcException;

public class ChangePasswordCmd extends Command
{
	private char[] _pwd;

	ChangePasswordCmd( char[] pwd )
	{
		super( new String[]{""}, mxsTargetType.CREDENTIAL, "operation.pwdchange" );
		// The copy lets the caller clear its own array without affecting this command, and the
		// reverse.
		_pwd = pwd == null ?  null : Arrays.copyOf( pwd, pwd.length );
		setRequiresSecure();
	}

	@Override
	protected void execute() throws IOException, OncRpcException
	{
		final byte[] bytes = encode0();
		try
		{
			mxsErrorCode code = getWorker().rpcChangePassword_4( new mxsBytes( bytes ), getCookie() );
			set_errorCode( code );
		}
		finally
		{
			Arrays.fill( bytes, (byte)0 );
		}
	}

	private byte[] encode0()
	{
		final byte ver = 0;
		int bytesNum = 5;
		final byte[] bytes;
		// A null password is sent as version 0 with length -1 and no payload, 5 bytes in total.
		if( _pwd == null )
		{
			bytes = new byte[bytesNum];
			final ByteBuffer finalBB = ByteBuffer.wrap( bytes );
			finalBB.put( ver );
			finalBB.putInt( -1 );
		}
		else
		{
			CharBuffer cb = CharBuffer.wrap( _pwd );
			ByteBuffer bb = StandardCharsets.UTF_8.encode( cb );
			// For example, "abc" encodes to 3 UTF-8 bytes, giving 1 + 4 + 3 = 8 bytes.
			bytesNum += bb.remaining();
			bytes = new byte[bytesNum];
			final ByteBuffer finalBB = ByteBuffer.wrap( bytes );
			finalBB.put( ver );
			finalBB.putInt( bb.remaining() );
			finalBB.put( bb );
		}
		return bytes;
	}

	protected mxsErrorCode getResult()
	{
		return get_errorCode();
	}

	public void eraseCachedPassword()
	{
		if( _pwd != null )
			Arrays.fill( _pwd, ' ' );
		_pwd = null;
	}
}
