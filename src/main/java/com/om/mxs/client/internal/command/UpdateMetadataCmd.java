/*
 * The attribute is encoded into its wire form once, in the constructor. Execute sends that
 * encoding with the object id and the command's cookie and stores the error code, so running the
 * command again resends the same encoded value.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.internal.MetadataConversion;
import com.om.mxs.client.stubs.mxsAttributeV2;
import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * Command to replace the value of an attribute in an object's metadata.
 * 
 * 
 */
public class UpdateMetadataCmd extends Command
{
	private final mxsAttributeV2 _attribute;

	public UpdateMetadataCmd(String objectId, Attribute attribute)
	{
		super(new String[] { objectId }, mxsTargetType.OBJECT, "operation.update");
		_attribute = MetadataConversion.encode(attribute);
	}

	@Override
	protected void execute() throws IOException, OncRpcException
	{
		mxsErrorCode code = _worker.rpcUpdateMetadata_3(new mxsString(get_targets()[0]), _attribute, getCookie());

		set_errorCode(code);
	}
}
