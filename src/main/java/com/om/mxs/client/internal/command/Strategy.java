/*
 * Runs a command against the nodes listed in its work permit, with retries.
 * executeCommandWithPermit checks the permit and picks the RPC protocol. On each pass it walks the
 * permit's node IPs, gets a worker node from the node factory, runs the command there and checks
 * the returned error code; a zero code ends the loop. After a failed pass, failedOnAllHook either
 * sleeps or rethrows the last failure, and a SecureCompleteStrategy also fetches a fresh permit
 * and node list between passes. Subclasses supply executeCommand, and package-private setters
 * configure the retry count, sleep time and error handler.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.NodeFactoryInterface;
import com.om.mxs.client.internal.Session;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.stubs.resWorkPermit;
import com.om.mxs.client.utils.RpcUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcClient;
import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.OncRpcSecureTcpClient;
import org.acplt.oncrpc.OncRpcTcpClient;

abstract class Strategy
{

  protected static final Logger _logger = Logger.getLogger(Strategy.class.getName());
  private final Session _session;
  private final NodeFactoryInterface _nodefactory;

  /**
   * Number of passes over the node list before giving up, where -1 means no limit. _tryNum counts
   * failed passes and is only incremented, in failedOnAllHook, so it accumulates across every
   * command run through this instance.
   */
  private int _maxTries = 4;
  private int _tryNum;
  /**
   * Pause in milliseconds between failed passes, 4000 by default.
   */
  private int _sleepTime = 4000;
  /**
   * When set, it receives non-zero error codes in place of the fatal/fail-fast check.
   */
  private ErrorHandler _errHandler;

  Strategy(Session session, NodeFactoryInterface nodefactory)
  {
    this._session = session;
    this._nodefactory = nodefactory;
  }

  /**
   * SecureCompleteStrategy sets up the permit here before calling executeCommandWithPermit.
   */
  protected abstract void executeCommand(Command cmd) throws IOException;

  /**
   * Runs the command on the nodes of its work permit, retrying up to the configured number of tries.
   */
  protected void executeCommandWithPermit(Command cmd) throws IOException
  {
    final long startedAt = System.currentTimeMillis();
    if (_logger.isLoggable(Level.FINE))
    {
      _logger.log(Level.FINE, Thread.currentThread() + ": Execute " + cmd + " with permit: " + cmd.getWorkPermit()
              + ", node: " + cmd._node);
    }
    // Throws an IOException when the permit, its details or its node array are missing or empty,
    // so getNodeIPs below can dereference them without checks.
    validatePermitInCmd(cmd);
    int protocol = getProtocol(cmd);

    mxsString[] ips = null;
    boolean success = false;
    Exception exc = null;
    WorkNode node = null;
    // Without a session, the empty string is used as the cluster ID for node lookup.
    String clusterId = _session == null ? "" : _session.get_clusterId().toString();

    // retry loop
    while (true)
    {
      // ips is null on the first pass and after a permit refresh, so the node list is reloaded
      // only then.
      if (ips == null)
      {
        ips = getNodeIPs(cmd);
        if (_logger.isLoggable(Level.FINE))
        {
          _logger.log(Level.FINE, "Try execute on nodes: " + ipsAsString(ips));
        }
      }

      // Reset on each pass; it counts only nodes that failed with MXSERR_UNKNOWNNODE during this
      // pass.
      int connectionLostCounter = 0;
      // IP loop
      for (int i = 0; i < ips.length; i++)
      {
        // Once one node has succeeded, the remaining IPs are not tried.
        if (success != false) // success
        {
          break;
        }

        String host = ips[i].value;

        if (_logger.isLoggable(Level.FINE))
        {
          _logger.log(Level.FINE, "Getting worker, try " + _tryNum + "/" + _maxTries + ", nodeNum " + i + ", IP " + host);
        }
        // Cleared so that a node from the previous iteration is not used when this lookup fails.
        node = null;
        try
        {
          node = get_nfactory().getWorkNode(clusterId, protocol, host);
          if (_logger.isLoggable(Level.FINE))
          {
            _logger.log(Level.FINE, "Worker for cluster '" + clusterId + "' IP " + host + " and protocol " + protocol + " selected");
          }
        }
        catch (OncRpcException e)
        {
          if (_logger.isLoggable(Level.FINE))
          {
            _logger.log(Level.FINE, "Cannot get worker, exception: " + e);
          }
          // An RPC failure while getting a worker is not retried; it ends the whole call as an
          // IOException.
          IOException ioe = new IOException("Cannot get worker, exception: " + e);
          ioe.initCause(e);
          throw ioe;
        }
        catch (TaggedIOException e)
        {
          exc = e;
          // Example: with three IPs that all report MXSERR_UNKNOWNNODE, the counter reaches 3 and
          // the call ends without further passes.
          if (e.getError() == MxsErrors.MXSERR_UNKNOWNNODE)
          {
            // if all nodes throw this - quit looping
            connectionLostCounter += 1;
            if (connectionLostCounter == ips.length)
            {
              throw new IOException("Connection lost on all nodes", e);
            }
          }
        }
        catch (Exception e)
        {
          if (_logger.isLoggable(Level.FINE))
          {
            _logger.log(Level.FINE, "Exception on " + cmd + ": " + e + ", error = "
                    + cmd.get_errorCodeAsInt());
          }
          // Any other lookup failure is remembered, and the next IP is tried.
          exc = e;
        }

        // A node without an RPC client is skipped in the same way as a failed lookup.
        if (node != null && node.get_rpcclient() != null)
        {
          cmd.setNode(node);
          mxsErrorCode code = null;

          final long start = System.currentTimeMillis();
          try
          {
            if (_logger.isLoggable(Level.FINER))
            {
              _logger.log(Level.FINER, "Executing command " + cmd + " on node: " + node.getAddressesStr());
            }

            // Cleared before each attempt so that a code left from an earlier node cannot be read
            // as this call's result.
            cmd.set_errorCode(null);
            cmd.execute();
            code = cmd.get_errorCode();
          }
          catch (IOException e)
          {
            if (_logger.isLoggable(Level.FINE))
            {
              _logger.log(Level.FINE, "IOException on " + cmd + ": " + e + ", error = "
                      + cmd.get_errorCodeAsInt());
            }
            exc = e;
          }
          catch (OncRpcException e)
          {
            if (_logger.isLoggable(Level.FINE))
            {
              _logger.log(Level.FINE, "OncRpcException on " + cmd + ", error = "
                      + cmd.get_errorCodeAsInt(), e);
            }
            // RPC-level failures are recorded as MXSERR_CONNECTIONBROKEN with the original
            // exception as cause, and the next IP is tried.
            exc = new TaggedIOException(MxsErrors.MXSERR_CONNECTIONBROKEN);
            exc.initCause(e);
          }
          catch (Exception e)
          {
            _logger.log(Level.WARNING, "Got unknown exception on " + cmd + ", error = "
                    + cmd.get_errorCodeAsInt(), e);
            exc = new TaggedIOException(MxsErrors.MXSERR_CONNECTIONBROKEN);
            exc.initCause(e);
          }
          final long took = System.currentTimeMillis() - start;

          // code stays null when execute threw or when the command set no error code; both cases
          // log a warning and close this node's connection.
          if (code != null && code.value != null)
          {
            if (code.value.value == 0)
            {
              success = true;

            }
            else
            {
              final int err = code.value.value;
              if (_logger.isLoggable(Level.FINE))
              {
                _logger.log(Level.FINE, "Error on operation: " + cmd + ", error = " + err);
              }

              // With an error handler installed, each non-zero code goes to it and, unless the
              // handler throws, is recorded. Without one, fatal and fail-fast codes end the call
              // at once, and other codes move on to the next node.
              if (_errHandler != null)
              {
                _errHandler.handle(err);
              }
              else if (CommandError.isFatal(err) || CommandError.isFailFast(err))
              {
                throwTaggedIOException(cmd, err);
              }

              // Kept as the last failure, which failedOnAllHook may rethrow.
              exc = new TaggedIOException(err);
            }
          }
          else // code == null || code.value == null
          {
            logNullErrorCode(cmd, node, ips, code, took);

            // close directly broken connection for this failing node
            get_nfactory().connectionBroken(node);
          }
        }
        else // node == null || node.get_rpcclient() == null
        {
          if (_logger.isLoggable(Level.FINE))
          {
            _logger.log(Level.FINE, "Node is invalid: {0}, try with next node", node);
          }

        }
      }  // IP loop

      // Reached after a full pass over the IPs; on failure the hook either sleeps or throws.
      if (!success)
      {
        failedOnAllHook(cmd, ips, exc, startedAt);
      }

      // Example with the default of 4 tries and the base hook: failed passes 1 to 3 sleep, the
      // fourth raises _tryNum to 4 and the hook throws, so in practice this check ends successful
      // runs.
      if (success || (_maxTries != -1 && _tryNum >= _maxTries))
      {
        break;
      }

      // Only the secure strategy refreshes between passes. It drops the old permit and cookie,
      // fetches and validates a new permit, and clears ips so the next pass uses the new node
      // list.
      if (this instanceof SecureCompleteStrategy)
      {
        if (_logger.isLoggable(Level.FINE))
        {
          _logger.log(Level.FINE, "Reseting work permit and cookie for command: " + cmd);
        }
        // cmdRetry
        SecureCompleteStrategy compS = (SecureCompleteStrategy) this;
        cmd.clearPermitAndCookie();
        compS.setupPermit(cmd);
        validatePermitInCmd(cmd);
        ips = null;
      }

    }  // while
  }

  /**
   * Each lookup step tolerates nulls, so a missing node, client or host simply logs as null or
   * port -1.
   */
  private void logNullErrorCode(Command cmd, WorkNode node, mxsString[] ips, mxsErrorCode code, long callTookMs)
  {
    String ipsStr = ipsAsString(ips);

    // info about the current connection
    mxsrpcClient mrpc = null;
    OncRpcClient rpcc = null;
    InetAddress host = null;
    int port = -1;

    if (node != null)
    {
      mrpc = node.get_rpcclient();
    }
    if (mrpc != null)
    {
      rpcc = mrpc.getClient();
    }
    if (rpcc != null)
    {
      host = rpcc.getHost();
      port = rpcc.getPort();
    }

    Socket socket = null;
    // Only the two TCP client kinds expose a socket; any other client logs a null socket.
    if (rpcc instanceof OncRpcTcpClient)
    {
      OncRpcTcpClient tcp = (OncRpcTcpClient) rpcc;
      socket = tcp.getSocket();
    }
    else if (rpcc instanceof OncRpcSecureTcpClient)
    {
      OncRpcSecureTcpClient tcp = (OncRpcSecureTcpClient) rpcc;
      socket = tcp.getSocket();
    }

    final String errMsg = "Closing connection " + node + " because result code is invalid: " + code
            + ". Failed on command: " + cmd + " in session: " + _session + ", nodes: " + ipsStr
            + ", host was: " + host + ", port: " + port + ", socket: " + socket
            + " and rpcc: " + rpcc + ", call took [ms]: " + callTookMs;

    // The RuntimeException is not thrown; it attaches the current stack trace to the log record.
    _logger.log(Level.WARNING, errMsg, new RuntimeException("Called from:"));
  }

  private static void throwTaggedIOException(Command cmd, int err) throws TaggedIOException
  {
    // Tombstone errors name the command's targets in the message.
    if (err == MxsErrors.MXSERR_TOMBSTONE)
    {
      throw new TaggedIOException("Target: " + Arrays.toString(cmd.get_targets()), err);
    }
    else
    {
      throw new TaggedIOException(err);
    }
  }

  private static void validatePermitInCmd(Command cmd) throws IOException
  {
    WorkPermit permit = cmd.getWorkPermit();
    if (permit == null)
    {
      throw new IOException("WorkPermit = null for operation: " + cmd);
    }
    resWorkPermit rwp = permit.get_permit();
    if (rwp == null)
    {
      throw new IOException("WorkPermit details NULL for operation: " + cmd);
    }

    if ((rwp.nodeArray == null) || (rwp.nodeArray.value == null))
    {
      throw new IOException("Invalid node array in work permit, array: " + rwp.nodeArray + ", operation: " + cmd);
    }
    if (rwp.nodeArray.value.length == 0)
    {
      throw new IOException("No IP address(es) in work permit, operation: " + cmd);
    }
  }

  private static int getProtocol(Command cmd)
  {
    WorkPermit permit = cmd.getWorkPermit();
    int protocol = permit.get_protocol();
    // Secure commands map the permit's protocol to its secure counterpart through RpcUtils.
    if (cmd.getRequiresSecure())
    {
      // get corresponding secure protocol version
      protocol = RpcUtils.getSecureVersionOf(protocol);
    }
    return protocol;
  }

  /**
   * Relies on validatePermitInCmd having run first, because it dereferences the permit without
   * checks.
   */
  private static mxsString[] getNodeIPs(Command cmd)
  {
    WorkPermit permit = cmd.getWorkPermit();
    resWorkPermit rwp = permit.get_permit();

    return rwp.nodeArray.value;
  }

  protected void failedOnAllHook(Command cmd, mxsString[] ips, Exception e, long startedAt) throws IOException
  {
    // With _maxTries of -1, the short-circuit skips the increment and every failed pass just
    // sleeps.
    if (_maxTries == -1 || ++_tryNum < _maxTries)
    {
      try
      {
        Thread.sleep(getSleepTime());
      }
      catch (InterruptedException ie)
      {
        // Restores the interrupt flag before turning the interruption into an IOException, so
        // callers can still see it.
        Thread.currentThread().interrupt();
        throw new IOException("Operation interrupted!");
      }
    }
    else
    {
      final long failedAfter = System.currentTimeMillis() - startedAt;
      if (_logger.isLoggable(Level.FINE))
      {
        _logger.log(Level.FINE, "Exception on operation: " + cmd + "." + e + ". Tried " + _tryNum + " times on "
                + ips.length + " node(s): " + ipsAsString(ips) + " Failed after [ms]: " + failedAfter);
      }

      // An IOException, including one recorded from a node, is rethrown as is; anything else, or a
      // null exception, is wrapped.
      if (e instanceof IOException)
      {
        throw (IOException) e;
      }
      throw new IOException("Could not execute command '" + cmd + "'", e);
    }
  }

  void setSleepTime(int sleepTime)
  {
    this._sleepTime = sleepTime;
  }

  private int getSleepTime()
  {
    return _sleepTime;
  }

  /**
   * numRetries is the total number of passes, not the number of extra ones; -1 removes the limit.
   */
  void setNumRetries(int numRetries)
  {
    this._maxTries = numRetries;
  }

  NodeFactoryInterface get_nfactory()
  {
    return _nodefactory;
  }

  void setErrHandler(ErrorHandler errHandler)
  {
    this._errHandler = errHandler;
  }

  Session getSession()
  {
    return _session;
  }

  private static String ipsAsString(mxsString[] ips)
  {
    StringBuilder sb = new StringBuilder();
    appendIPs(ips, sb);
    return sb.toString();
  }

  /**
   * Each entry is followed by a comma and a space, including the last one; a null array appends
   * nothing.
   */
  private static void appendIPs(mxsString[] ips, StringBuilder sb)
  {
    if (ips == null)
    {
      return;
    }

    for (mxsString val : ips)
    {
      if (val == null)
      {
        sb.append("null, ");
      }
      else
      {
        sb.append(val.value).append(", ");
      }
    }
  }
}
