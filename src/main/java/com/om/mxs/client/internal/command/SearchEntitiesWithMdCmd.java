/*
 * Runs one page of a metadata-returning entity search per execute call, and carries the server's
 * continuation cookie from each response into the next request. The first call sends the empty
 * cookie set by the constructor. Each call stores the result and error code. hasMore is true while
 * the server returns a non-empty cookie, so callers keep calling execute until it turns false.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsSearchTerm;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.resMxsEntityWithMdList;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

public class SearchEntitiesWithMdCmd extends Command
{
  private final mxsSearchTerm _term;
  private final mxsUInt32 _numElements;
  private mxsBytes _searchContinuationCookie;
  private resMxsEntityWithMdList _result;
  private boolean _replaceWorkPermit = true;

  public SearchEntitiesWithMdCmd(mxsSearchTerm term, int targetType, int numElements)
  {
    super(new String[]{""}, targetType, "operation.search");
    this._term = term;
    this._numElements = new mxsUInt32(numElements);
    this._searchContinuationCookie = new mxsBytes(new byte[0]);
  }


  @Override
  protected void execute() throws IOException, OncRpcException
  {
    _result = _worker.rpcSearchWithMd_4(_term, _searchContinuationCookie, _numElements, getCookie());
    set_errorCode(_result.value.error);
    _searchContinuationCookie = _result.value.searchCookie;
    // The flag limits buildWorkPermitForWorker to the first execute, and later pages skip it.
    if (_replaceWorkPermit)
    {
      _replaceWorkPermit = false;
      this.buildWorkPermitForWorker();
    }
  }

  public resMxsEntityWithMdList getResult()
  {
    return _result;
  }

  public boolean hasMore()
  {
    return _searchContinuationCookie.value.length > 0;
  }
}
