/*
 * Pages through an object ID search with one RPC per execute call, and feeds each response's
 * continuation cookie into the next request. The search starts with an empty cookie and keeps only
 * the latest page as its result. hasMore stays true while the server returns a non-empty cookie,
 * and toString renders the request and the last page for logging.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsSearchTerm;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.resMxsObjectIdList;
import com.om.mxs.client.utils.StringUtils;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

public class SearchObjectsCmd extends Command
{
  private final mxsSearchTerm _term;
  private final mxsUInt32 _numElem;
  private mxsBytes _searchContinuationCookie;
  private resMxsObjectIdList _result;
  private boolean _replaceWorkPermit = true;


  public SearchObjectsCmd(mxsSearchTerm term, int numElements)
  {
    super(new String[]{""}, mxsTargetType.OBJECT, "operation.search");
    this._term = term;
    this._numElem = new mxsUInt32(numElements);
    this._searchContinuationCookie = new mxsBytes(new byte[0]);
  }

  @Override
  protected void execute() throws IOException, OncRpcException
  {
    // Sends whatever cookie the previous page returned; on the first call this is the empty array
    // from the constructor.
    _result = _worker.rpcSearch_2(_term, _searchContinuationCookie, _numElem, getCookie());
    _searchContinuationCookie = _result.value.searchCookie;
    // Only the first page triggers buildWorkPermitForWorker.
    if (_replaceWorkPermit)
    {
      _replaceWorkPermit = false;
      this.buildWorkPermitForWorker();
    }
    set_errorCode(_result.value.error);
  }

  public resMxsObjectIdList getResult()
  {
    return _result;
  }

  public boolean hasMore()
  {
    return !(_searchContinuationCookie.value.length == 0);
  }

  @Override
  public String toString()
  {
    final String contCookie = _searchContinuationCookie == null ? "null" : StringUtils.getHexString(_searchContinuationCookie.value);
    // -1 marks that no page has been fetched yet, for both the result count and the error value.
    final int resultsNum = _result == null ? -1 : _result.value.objectArray.value.length;
    final int err = _result == null ? -1 : _result.value.error.value.value;

    return getClass().getSimpleName() + "_["
            + "term=" + _term
            + ", numWanted=" + _numElem.value
            + ", resultError: " + err
            + ", resultsNum=" + resultsNum
            + ", searchContinuationCookie=" + contCookie
            + ", replaceWorkPermit=" + _replaceWorkPermit
            + "]";
  }
}
