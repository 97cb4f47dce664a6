/*
 * Fetches the capability list of one named application in a single RPC and turns each returned key
 * into an AppCapability, gathered in a set that getResult exposes once execute has run.
 * getCapabilityList makes the call and records the server error code. execute converts each entry,
 * and logs and skips any key that AppCapability.create rejects.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.japi.iam.AppCapability;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsCapability;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.resMxsCapabilityList;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import org.acplt.oncrpc.OncRpcException;

/**
 * Command to list the capabilities of an application.
 *
 */
public class GetAppCapabilitiesCommand extends Command
{
	/**
	 * Sent as the list cookie on the call; no continuation cookie is read back from the response,
	 * so only one batch is ever requested.
	 */
	private static final mxsBytes EMPTY_COOKIE = new mxsBytes(new byte[0]);
	/**
	 * Caps the entries asked for in that one call; entries past 1000 are not fetched.
	 */
	private static final int NUM_ELEMENTS = 1000;
	/**
	 * A HashSet, so capabilities that compare equal are kept once.
	 */
	private final Set<AppCapability> caps;
	private final String appName;

	GetAppCapabilitiesCommand(String appName)
	{
		super("", mxsTargetType.APP, "operation.getappcaps");
		this.appName = appName;
		caps = new HashSet<AppCapability>();
	}

	private mxsCapability[] getCapabilityList() throws OncRpcException, IOException
	{
		// A NullPointerException anywhere in the response chain is logged and yields an empty
		// array, so execute adds nothing; the error code is set only if the chain reaches
		// value.error.
		try
		{
			resMxsCapabilityList appCapList = getWorker().rpcGetCapabilityList_2(new mxsString(appName), EMPTY_COOKIE, new mxsUInt32(NUM_ELEMENTS), getCookie());
			set_errorCode(appCapList.value.error);
			return appCapList.value.capabilities.value;
		}
		catch (NullPointerException e)
		{
			get_logger().log(Level.WARNING, "Null value returned by server for capabilities list.");
			return new mxsCapability[0];
		}
	}

	@Override
	protected void execute() throws IOException, OncRpcException
	{
		mxsCapability[] mxsCapsArray = getCapabilityList();
		for (mxsCapability mxsCap : mxsCapsArray)
		{
			try
			{
				AppCapability ac = AppCapability.create(appName, mxsCap.key.value);
				caps.add(ac);
			}
			catch (IllegalArgumentException e)
			{
				// Skip unknown capabilities and keep processing the rest
				get_logger().log(Level.WARNING, e.getMessage());
			}
		}

	}

	public Set<AppCapability> getResult()
	{
		return caps;
	}
}
