/*
 * Asks the server to mark one object as reducible to a single instance. It sends the object id and
 * the session cookie and stores the error code that comes back.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.stubs.mxsErrorCode;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.mxsTargetType;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * Command to mark an object as reducible to a single instance.
 *
 */
public class MarkReducibleToSingleInstanceCommand extends Command
{
    protected MarkReducibleToSingleInstanceCommand(final String objectId)
    {
        super(objectId, mxsTargetType.OBJECT, "operation.markreducible");
        // The check runs after super, so the parent constructor already has the id; a null or ""
        // id then throws IllegalArgumentException.
        if ((objectId == null) || (objectId.isEmpty()))
        {
            throw new IllegalArgumentException("Object ID cannot be null nor empty");
        }
    }

    @Override
    protected void execute() throws IOException, OncRpcException
    {
        mxsString objectId = new mxsString(this.get_targets()[0]);
        final mxsErrorCode code = getWorker().rpcMarkReducibleToSingleInstance_4(objectId,
                                                                                 getCookie());

        set_errorCode(code);
    }
}
