/*
 * Opens a transaction on one object. The constructor picks the mode from the operation string and
 * encodes the attributes. Execute sends the open request, keeps the transaction id and the parsed
 * info parameters, then builds the work permit for the worker. Callers read getTxId and getParams
 * only after execution; before that they hold 0 and null.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.Attribute;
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
 * Command to open an object for random access: read only ("operation.read", mode 4) or
 * read/write ("operation.write", mode 5). An empty object id creates a new object.
 * 
 * 
 */
public class OpenRaoExtCmd extends Command
{
	private static final int MODE_RAO_READ = 4;
	private static final int MODE_RAO_READ_WRITE = 5;

	private final mxsMetadataListV2 _metadataList;
	private final mxsCapabilityList _capabilityList;
	private final int _mode;
	private long _txId;
	private Params _params;

	OpenRaoExtCmd(String objectId, String operation, Attribute[] attributes)
	{
		super(new String[] { objectId }, mxsTargetType.OBJECT, operation);
		// Any operation other than exactly operation.read, including null or a misspelt name, gets
		// read/write mode 5; for example operation.write gives 5 and operation.read gives 4.
		_mode = "operation.read".equals(operation) ? MODE_RAO_READ : MODE_RAO_READ_WRITE;
		if (get_logger().isLoggable(Level.FINE))
		{
			get_logger().fine("OpenRaoExtCmd for objectId: " + objectId + ", operation: " + operation + ", mode: " + _mode);
		}
		_metadataList = MetadataConversion.encodeToList(attributes);
		_capabilityList = new mxsCapabilityList(new mxsCapability[0]);
	}

	@Override
	protected void execute() throws IOException, OncRpcException
	{
		resMxsTransaction transaction = _worker.rpcOpenInModeExt_3(new mxsString(get_targets()[0]), new mxsInt64(0),
				_metadataList, _capabilityList, new mxsUInt32(_mode), getCookie());

		if (transaction == null)
		{
			throw new IOException("OpenRaoExtCmd: result: transaction = null for object: " + get_targets()[0]);
		}

		_txId = transaction.value.id.value;
		// The server's info string is split into parameters at each ';'.
		_params = Params.decode(transaction.value.info.value, ";");

		// The permit is built before the error code is stored, so it exists even when the server
		// reports an error.
		buildWorkPermitForWorker();

		set_errorCode(transaction.value.error);
	}

	public long getTxId()
	{
		return _txId;
	}

	public Params getParams()
	{
		return _params;
	}
}
