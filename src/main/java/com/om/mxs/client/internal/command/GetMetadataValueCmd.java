/*
 * Reads the value stored under one metadata key of a target. A single RPC sends the encoded key,
 * and the raw response is kept. Subclasses change the target type and the name argument but share
 * the accessors, each of which reads _result and so needs execute to have run first.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.internal.MetadataConversion;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.resMxsBytes;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * Command to retrieve the value of a key from the meta-data attached to an object.
 * 
 * 
 */
public class GetMetadataValueCmd extends Command
{
	private final String _key;
	/**
	 * Protected so that a subclass's execute can store its own response here.
	 */
	protected resMxsBytes _result;

	protected GetMetadataValueCmd(String objectId, String key)
	{
		super(new String[] { objectId }, mxsTargetType.OBJECT, "operation.readmetadata");
		this._key = key;
	}

	protected GetMetadataValueCmd(String[] targetIds, int targetType, String operation, String key)
	{
		super(targetIds, targetType, operation);
		this._key = key;
	}

   protected GetMetadataValueCmd(String targetId, int targetType, String operation, String key)
   {
      super(targetId, targetType, operation);
      this._key = key;
   }

   @Override
	protected void execute() throws IOException, OncRpcException
	{			
		mxsBytes cookie = getCookie();
		String key = getKey();

		// The first target id names the object whose key is read.
		_result = _worker.rpcGetMetadataValue_2(new mxsString(get_targets()[0]), MetadataConversion.encode(key), cookie);

		set_errorCode(_result.value.error);
	}

	public String getKey()
	{
		return _key;
	}

	public resMxsBytes getResult()
	{
		return _result;
	}

	public byte[] getValueBytes()
	{
		return _result.value.buffer.value;
	}

	public int getErrorCode()
	{
		return _result.value.error.value.value;
	}

	public boolean hasAttribute()
	{
		// An empty buffer counts as no attribute, the same test that getDecodedAttribute uses.
		return _result.value.buffer.value.length > 0;
	}

	public byte[] getDecodedAttribute()
	{
		// Wraps the raw bytes in an Attribute with both flags true and returns its decoded value;
		// an empty buffer gives null.
		if (_result.value.buffer.value.length > 0)
		{
			Attribute attr = new Attribute(_key, _result.value.buffer.value, true, true);
			return attr.getDecodedValue();
		}
		return null;
	}
}
