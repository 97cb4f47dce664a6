/*
 * Static factory for commands, each method only choosing constructor arguments; none of them
 * executes anything. Some add checks first. The open-for-write factory maps a numeric mode to an
 * operation name. The metadata factory picks the audit target type for one reserved target. The
 * authenticate, logout, change-password and add-metadata factories reject a null context, which is
 * checked but not passed on.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.InternalClientContext;
import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.japi.cred.Credentials;
import com.om.mxs.client.japi.internal.ListPrivilegesOnEntitiesRequest;
import com.om.mxs.client.stubs.mxsSearchTerm;
import com.om.mxs.client.stubs.mxsTargetType;

import java.io.IOException;

public class CommandFactory
{
	private CommandFactory()
	{
	}

	public static OpenRaoExtCmd newOpenRaoExt( String objectId, String op, Attribute[] attrs )
	{
		return new OpenRaoExtCmd( objectId, op, attrs );
	}

	/**
	 * Modes 1, 2 and 3 map to operation.write, 6 to operation.makeoffline, 7 to
	 * operation.makeonline and 8 to operation.writelinked. Any other mode, such as 4, throws
	 * TaggedIOException with MXSERR_INVALIDPARAMETER before a command is built.
	 */
	public static OpenWriteExtCmd newOpenWriteExt( String objectId, long offset, Attribute[] attributes, int mode, boolean async ) throws IOException
	{
		final String operationName;
		switch( mode )
		{
			case 1:
				operationName = "operation.write";
				break;
			case 2:
				operationName = "operation.write";
				break;
			case 3:
				operationName = "operation.write";
				// Only mode 3 requires a non-empty id; for other modes a null id is sent as the
				// empty string, so mode 1 with null yields an OpenWriteExtCmd for "".
				if( objectId == null || objectId.length() == 0 )
					throw new TaggedIOException( "Cannot truncate objet with null or empty oid: " + objectId, MxsErrors.MXSERR_INVALIDPARAMETER );
				break;
			case 6:
				operationName = "operation.makeoffline";
				break;
			case 7:
				operationName = "operation.makeonline";
				break;
			case 8:
				operationName = "operation.writelinked";
				break;
			default:
				throw new TaggedIOException( MxsErrors.MXSERR_INVALIDPARAMETER );
		}

		final String oid = objectId == null ? "" : objectId;
		return new OpenWriteExtCmd( oid, offset, attributes, operationName, mode, async );
	}

	public static OpenReadCmd newOpenRead( String objectId, long offset )
	{
		return new OpenReadCmd( objectId, offset );
	}

	public static CloseWithDigestCmd newCloseWithDigest( String objectId, long txId, byte[] checksum, byte[] cookie, WorkNode node )
	{
		return new CloseWithDigestCmd( objectId, txId, checksum, cookie, node );
	}

	public static AddMetadataCmd newAddMd( String target, Attribute attribute, InternalClientContext context )
	{
		// Wraps the single attribute in a one-element array and applies the same checks as the
		// array form.
		return newAddMd( target, new Attribute[]{attribute}, context );
	}

	public static AddMetadataCmd newAddMd( String target, Attribute[] attributes, InternalClientContext context )
	{
		if( target == null )
			throw new IllegalArgumentException( "Target cannot be null" );

		validateContext( context );

		final AddMetadataCmd cmd;
		// Only this exact target name gets the AUDIT target type; every other target uses
		// AddMetadataCmd's two-argument constructor.
		if( "__mxs__user_audit".equals( target ) )
			cmd = new AddMetadataCmd( target, mxsTargetType.AUDIT, attributes );
		else
			cmd = new AddMetadataCmd( target, attributes );

		return cmd;
	}

	public static Command removeMetadataCmd( String objectId, String key )
	{
		return new RemoveMetadataCmd( objectId, key );
	}

	public static SearchAuditsCmd newSearchAudit( mxsSearchTerm mxsTerm, int atOnce )
	{
		return new SearchAuditsCmd( mxsTerm, atOnce );
	}

	public static TriggerDestubbingCommand triggerMakeOnlineCmd( String objectId )
	{
		return new TriggerDestubbingCommand( objectId );
	}

	public static AuthenticateCmd newAuthenticateOverSecure( Credentials cred, InternalClientContext context )
	{
		validateContext( context );
		return new AuthenticateCmd( cred );
	}

	public static LogoutCmd newLogoutCommand( InternalClientContext context )
	{
		validateContext( context );
		return new LogoutCmd();
	}

	public static ChangePasswordCmd newChangePasswordCommand( char[] pwd, InternalClientContext context )
	{
		validateContext( context );
		return new ChangePasswordCmd( pwd );
	}

	public static GetMetadataValueCmd getMetadataValueCommand( String objectId, String key )
	{
		return new GetMetadataValueCmd( objectId, key );
	}

	public static GetClusterMetadataValueCmd newGetClusterMetadataValueCommand( String key )
	{
		return new GetClusterMetadataValueCmd( key );
	}

	public static GetVaultMetadataValueCmd newGetVaultMetadataValueCommand( String vaultId, String key )
	{
		return new GetVaultMetadataValueCmd( vaultId, key );
	}

	/**
	 * Checks only for null; no factory here uses the context beyond this check.
	 */
	private static void validateContext( InternalClientContext context )
	{
		if( context == null )
			throw new IllegalArgumentException( "Context cannot be null" );
	}

	public static ListPrivilegesOnEntityCmd listPrivilegesOnEntities( ListPrivilegesOnEntitiesRequest req )
	{
		return new ListPrivilegesOnEntityCmd( req );
	}

	public static RetrieveAccessKeyCmd retrieveAccessKey( String accessKeyId )
	{
		return new RetrieveAccessKeyCmd( accessKeyId );
	}

	public static GetCapabilitiesOnVaultCommand getCapabilitiesOnVaultsCommand( String vaultId )
	{
		return new GetCapabilitiesOnVaultCommand( vaultId );
	}

	public static GetAppCapabilitiesCommand getAppCapabiliesCommand( String appName )
	{
		return new GetAppCapabilitiesCommand( appName );
	}

	public static MarkReducibleToSingleInstanceCommand markReducibleToSingleInstanceCommand( String objectId )
	{
		return new MarkReducibleToSingleInstanceCommand( objectId );
	}

	public static GetMetadataListCmd listMetadata( String objectId, int atOnce )
	{
		return new GetMetadataListCmd( objectId, atOnce );
	}
}
