/*
 * Converts exceptions into IOException for the client API and reads an MxsErrors code back out of
 * them. TaggedIOException carries the code; wrap and checkAndRethrowAsUnexpected leave a tagged
 * exception either as the exception itself or as its direct cause, which is as far as getErrorCode
 * looks.
 */
package com.om.mxs.client.utils;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;

import java.io.IOException;

public class ExceptionUtils
{
    private ExceptionUtils()
    {
    }

    /**
     * This method always throws. A non-IO exception becomes a TaggedIOException with code
     * MXSERR_UNEXPECTEDRESULT and the original as its cause.
     */
    public static void checkAndRethrowAsUnexpected(Exception e) throws IOException
    {
        if (e instanceof IOException)
        {
            throw (IOException) e;
        }
        else
        {
            throw new TaggedIOException(MxsErrors.MXSERR_UNEXPECTEDRESULT, e);
        }
    }

    public static IOException wrap(Exception e)
    {
        if (e instanceof TaggedIOException)
        {
            return wrapInIOException(e);
        }
        else if(e instanceof IOException)
        {
            return (IOException)e;
        }
        else
        {
            return wrapInIOException(e);
        }
    }

    /**
     * Returns -1 when neither the exception nor its immediate cause is a TaggedIOException; deeper
     * causes are not searched.
     */
    public static int getErrorCode(IOException e)
    {
        int result = -1;
        if (e instanceof TaggedIOException)
        {
            result =((TaggedIOException) e).getError();
        }
        else
        {
           Throwable cause = e.getCause();
           if (cause instanceof TaggedIOException)
           {
               result =((TaggedIOException) cause).getError();
           }
        }
        
        return result; 
    }
    
    /**
     * IOException(String) sets no cause, so initCause attaches the original; the message is copied
     * so callers see the original text.
     */
    private static IOException wrapInIOException(Exception e)
    {
        IOException wrapped = new IOException(e.getMessage());
        wrapped.initCause(e);
        return wrapped;
    }
}
