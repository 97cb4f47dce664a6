/*
 * Pages through the metadata of one object. Each execute fetches up to the requested number of
 * attributes, starting at the continuation cookie, and then stores the cookie the server returns
 * so the next call resumes there. Callers repeat while hasMore is true and copy each page with
 * populateWithNotRemoved. isEof tests for the end-of-file error code.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.MetadataConversion;
import com.om.mxs.client.stubs.mxsAttributeV2;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.resMxsMetadataListV2;

import java.io.IOException;
import java.util.Collection;

import org.acplt.oncrpc.OncRpcException;

/**
 * Command to get a list of metadata attached to an object.
 *
 */

public class GetMetadataListCmd extends Command
{
	private static final mxsBytes EMPTY_COOKIE = new mxsBytes(new byte[0]);
	private final int _nbrOfElements;
	private boolean _replaceWorkPermit = true;
	private resMxsMetadataListV2 _result;
	/**
	 * Starts empty for the first page and is replaced by each response's cookie; an empty returned
	 * cookie makes hasMore false.
	 */
	private mxsBytes _listContinuationCookie;

	GetMetadataListCmd(String objectId, int nbrOfElements)
	{
		super(new String[] { objectId }, mxsTargetType.OBJECT, "operation.readmetadata");
		this._nbrOfElements = nbrOfElements;
		_listContinuationCookie = EMPTY_COOKIE;
	}

	@Override
	protected void execute() throws IOException, OncRpcException
	{
		_result = _worker.rpcGetMetadataList_3(new mxsString(get_targets()[0]), _listContinuationCookie, new mxsUInt32(
				_nbrOfElements), getCookie());

		_listContinuationCookie = _result.value.metadataCookie;

		// The work permit is rebuilt only after the first page; later pages keep it.
		if (_replaceWorkPermit)
		{
			_replaceWorkPermit = false;
			buildWorkPermitForWorker();
		}

		set_errorCode(_result.value.error);
	}

	public int getResultSize()
	{
		// Needs execute to have run; before that _result is null and this throws
		// NullPointerException.
		return _result.value.metadata.value.length;
	}

	public void populateWithNotRemoved(Collection<Attribute> c)
	{
		int len = getResultSize();
		// An empty page leaves the collection unchanged.
		if (len == 0)
		{
			return;
		}
		mxsAttributeV2[] attrs = _result.value.metadata.value;
		
		MetadataConversion.populateExcludeRemoved(c, attrs);
	}

	public boolean isEof()
	{
		return this.get_errorCode().value.value == MxsErrors.MXSERR_EOF;
	}

	public boolean hasMore()
	{
		return _listContinuationCookie.value.length > 0;
	}
}
