package com.om.mxs.client.internal.command;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.internal.MetadataConversion;
import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsMetadataListV2;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * Command to add attributes to (or replace attributes in) the metadata of a target: an object, or
 * with target type AUDIT the user audit of the vault.
 * 
 * 
 */
public class AddMetadataCmd extends Command
{
	private final mxsMetadataListV2 _metadataList;

	AddMetadataCmd(String target, Attribute[] attributes)
	{
		// The target type defaults to OBJECT.
		this(target, mxsTargetType.OBJECT, attributes);
	}

	AddMetadataCmd(String target, int targetType, Attribute[] attributes)
	{
		super(new String[] { target }, targetType, "operation.update");
		// The attributes are encoded once here, and the same list is sent on every execute.
		_metadataList = MetadataConversion.encodeToList(attributes);
	}

	@Override
	protected void execute() throws IOException, OncRpcException
	{
		// Only the first target is used.
		mxsErrorCode code = _worker.rpcAddMetadataList_3(new mxsString(get_targets()[0]), _metadataList, getCookie());

		set_errorCode(code);
	}
}
