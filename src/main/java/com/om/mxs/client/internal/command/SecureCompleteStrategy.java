/*
 * Makes sure a command holds a work permit before passing it to the shared retry loop in Strategy.
 * When no permit is set, it asks the security guard connection for one using the command's
 * targets, target type and operation, stores it and clears the command's cookie. A permit that is
 * already present is kept.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.NodeFactoryInterface;
import com.om.mxs.client.internal.SecurityGuardProxy;
import com.om.mxs.client.internal.Session;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkPermit;

import java.io.IOException;
import java.util.logging.Level;

class SecureCompleteStrategy extends Strategy
{

  private final SecurityGuardProxy _sgConnection;

  SecureCompleteStrategy(Session session, SecurityGuardProxy sgConnection, NodeFactoryInterface nodefactory)
  {
    super(session, nodefactory);
    this._sgConnection = sgConnection;
  }

  @Override
  protected void executeCommand(Command cmd) throws IOException
  {
    setupPermit(cmd);
    executeCommandWithPermit(cmd);
  }

  void setupPermit(Command cmd) throws TaggedIOException, IOException
  {
    if (cmd.getWorkPermit() == null)
    {
      // Without a connection no permit can be fetched, so the command fails with an unknown-node
      // error.
      if (_sgConnection == null)
      {
        _logger.log(Level.WARNING, "Security guard connection is null, could not execute get the work permit");
        throw new TaggedIOException(MxsErrors.MXSERR_UNKNOWNNODE);
      }
      WorkPermit permit = _sgConnection.getWorkPermit(getSession(), cmd.get_targets(), cmd.get_targetType(),
        cmd.get_operation());

      cmd.setWorkPermit(permit);
      cmd.setCookie(null);
    }
  }

}
