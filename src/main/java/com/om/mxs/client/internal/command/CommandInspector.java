package com.om.mxs.client.internal.command;

import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsrpcClient;

/**
 * Public access to the state of an executed command (targets, node, permit, worker, cookie), for
 * the classes outside this package that carry on the work it started, such as streams on an open
 * transaction.
 */
public class CommandInspector
{
	private CommandInspector()
	{
	}

	public static String[] getTargets( Command cmd )
	{
		return cmd.get_targets();
	}

	public static WorkNode getNode( Command cmd )
	{
		return cmd.getNode();
	}

	public static WorkPermit getPermit( Command cmd )
	{
		return cmd.getWorkPermit();
	}

	public static mxsrpcClient getWorker( Command cmd )
	{
		return cmd.getWorker();
	}

	public static mxsBytes getCookie( Command cmd )
	{
		return cmd.getCookie();
	}
}
