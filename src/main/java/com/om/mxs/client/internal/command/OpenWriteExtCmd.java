/*
 * Opens an object for writing in a mode the caller chooses. One RPC sends the offset, the encoded
 * attributes, an empty capability list and the mode. The command keeps the transaction id and
 * parses the server's info string into Params, split on ";". It then rebuilds the work permit and
 * records the error code. The mode, async flag and initial offset are only stored so callers can
 * read them back.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.internal.InternalConstants;
import com.om.mxs.client.internal.MetadataConversion;
import com.om.mxs.client.stubs.mxsCapability;
import com.om.mxs.client.stubs.mxsCapabilityList;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsMetadataListV2;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.resMxsTransaction;
import com.om.mxs.client.utils.Params;

import java.io.IOException;
import java.util.logging.Level;

import org.acplt.oncrpc.OncRpcException;

/**
 * Command to open an object for writing in a given mode.
 * 
 * 
 */
public class OpenWriteExtCmd extends Command
{
	private final mxsInt64 _offset;
	private final mxsMetadataListV2 _metadataList;
	private final mxsCapabilityList _capabilityList;
	private final int _mode;
	private final boolean _async;
	private long _txId;
	private Params _params;

	public OpenWriteExtCmd(String objectId, long offset, Attribute[] attributes, String operation, int mode, boolean async)
	{
		super(new String[] { objectId }, mxsTargetType.OBJECT, operation);
		// The isLoggable check avoids building the message string when FINE logging is off.
		if (get_logger().isLoggable(Level.FINE))
		{
			get_logger().fine(
					"OpenWriteCmd for objectId: " + objectId + " offset: " + offset + ", mode: " + mode
							+ ", asynchronous? " + async);
		}
		_mode = mode;
		_async = async;
		_offset = new mxsInt64(offset);
		_metadataList = MetadataConversion.encodeToList(attributes);
		// No capabilities are ever sent; the list is always empty.
		_capabilityList = new mxsCapabilityList(new mxsCapability[0]);
	}

	@Override
	protected void execute() throws IOException, OncRpcException
	{
		resMxsTransaction transaction = _worker.rpcOpenInModeExt_3(new mxsString(get_targets()[0]), _offset,
				_metadataList, _capabilityList, new mxsUInt32(_mode), getCookie());

		// A null response raises IOException naming the object, and no field is updated.
		if (transaction == null)
		{
			throw new IOException("OpenWriteExtCmd: result: transaction = null for object: " + get_targets()[0]);
		}

		_txId = transaction.value.id.value;
		String toParse = transaction.value.info.value;
		
		// A system property may override the parameters returned by the server
		String prop = System.getProperty(InternalConstants.MXSCLIENT_TEST_OPENWRITEEXT_PARAMS);
		// Only a set, non-empty property replaces the server's text; an empty value leaves the
		// server's info in use.
		if (prop != null)
		{
			if (!prop.isEmpty())
			{
				toParse=prop;
			}
		}
		
		_params = Params.decode( toParse , ";" );

		// The permit and error code come after parsing, so if Params.decode throws, neither is
		// updated.
		buildWorkPermitForWorker();

		set_errorCode(transaction.value.error);
	}

	public boolean isAsynchronous()
	{
		return _async;
	}

	public int getMode()
	{
		return _mode;
	}

	public long getTx()
	{
		return _txId;
	}
	
	public Params getParams()
	{
		return _params;
	}

	public long getInitialOffset()
	{
		return _offset.value;
	}
}
