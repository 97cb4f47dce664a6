/*
 * Asks one node to start bringing a single object online in the background, as an asynchronous
 * operation. The constructor rejects a null or empty object ID. execute sends the ID with the
 * command cookie to the node set on the command and records the error code. getResult then returns
 * a generic operation result from OperationInitFactory.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.japi.async.OperationInitFactory;
import com.om.mxs.client.japi.async.OperationInitResult;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;
import com.om.mxs.client.stubs.resMxsAsyncOperationResponse;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

public class TriggerDestubbingCommand extends Command
{
  private resMxsAsyncOperationResponse _res;

  TriggerDestubbingCommand(String objectId)
  {
    super(new String[]{objectId}, mxsTargetType.OBJECT, "operation.makeonlinebg");

    if (objectId == null || objectId.isEmpty())
    {
      throw new IllegalArgumentException("Object ID cannot be null nor empty");
    }
  }

  @Override
  protected void execute() throws IOException, OncRpcException
  {
    String[] oids = get_targets();
    mxsString oid = new mxsString(oids[0]);
    mxsBytes cookie = getCookie();
    resMxsAsyncOperationResponse resp = getNode().get_rpcclient().rpcTriggerDestubbing_4(oid, cookie);
    // A missing response is raised as an unchecked exception, which the retry loop in Strategy
    // catches and records as a broken connection.
    if (resp == null || resp.value == null)
    {
      throw new IllegalStateException("No response for trigger makeOnline of object: " + oids[0]);
    }

    set_errorCode(resp.value.error);
    _res = resp;
  }

  public OperationInitResult getResult()
  {
    // Calling this before any response has been stored throws.
    if (_res == null)
    {
      throw new IllegalStateException("No result retrieved");
    }

    return OperationInitFactory.resultGenericOperation();
  }
}
