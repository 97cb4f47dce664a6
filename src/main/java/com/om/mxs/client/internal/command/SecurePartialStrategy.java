package com.om.mxs.client.internal.command;

import com.om.mxs.client.internal.NodeFactoryInterface;
import com.om.mxs.client.internal.Session;
import com.om.mxs.client.internal.WorkPermit;

import java.io.IOException;

/**
 * Runs a command with a work permit the caller already holds (for instance the permit of an open
 * transaction), on the nodes of that permit, without asking the security guard for a new one.
 */
class SecurePartialStrategy extends Strategy
{
	private final WorkPermit _permit;

	SecurePartialStrategy( Session session, WorkPermit permit, NodeFactoryInterface nodefactory )
	{
		super( session, nodefactory );
		_permit = permit;
	}

	@Override
	protected void executeCommand( Command cmd ) throws IOException
	{
		cmd.setWorkPermit( _permit );
		executeCommandWithPermit( cmd );
	}
}
