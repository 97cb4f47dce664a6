/*
 * Classifies numeric error codes for callers. isFatal marks the codes listed as fatal. isFailFast
 * marks the lock-failure code, but only when the JVM system property mxsclient.failfast was "true"
 * at class load. Zero is never classified either way.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.api.MxsErrors;

class CommandError
{
	private static final boolean FAIL_FAST_ENABLED;
	private static final int[] FAIL_FAST_ERRORS = new int[]{
		MxsErrors.MXSERR_UNABLETOLOCKOBJECT
	};
	private static final int[] FATAL_ERRORS = new int[]{
		MxsErrors.MXSERR_EXISTINGOBJECT,
		MxsErrors.MXSERR_OBJECTINRETENTION,
		MxsErrors.MXSERR_TOMBSTONE,
		MxsErrors.MXSERR_INVALIDATTRIBUTE,
		MxsErrors.MXSERR_EXISTINGATTRIBUTE,
		MxsErrors.MXSERR_QUOTAEXCEEDED,
		MxsErrors.MXSERR_MXSQUOTAEXCEEDED,
		MxsErrors.MXSERR_INVALIDREFERENCE,
		MxsErrors.MXSERR_OPERATIONNOTALLOWED,
		MxsErrors.MXSERR_OPERATIONNOTSUPPORTED,
		MxsErrors.MXSERR_OBJECTOFFLINE,
		MxsErrors.MXSERR_OBJECTONLINE,
		MxsErrors.MXSERR_BADTRANSMISSION,
		MxsErrors.MXSERR_INVALIDOPERATION,
		MxsErrors.MXSERR_INVALIDPARAMETER,
		MxsErrors.MXSERR_INVALIDCLUSTER,
		MxsErrors.MXSERR_INVALIDVAULT,
		MxsErrors.MXSERR_INVALIDUSER,
		MxsErrors.MXSERR_ENTITYNOTFOUND
	};

	static
	{
		// Boolean.getBoolean reads a system property once here, so changing the property later has
		// no effect.
		FAIL_FAST_ENABLED = Boolean.getBoolean( "mxsclient.failfast" );
	}

	private CommandError()
	{
	}

	static boolean isFailFast( int errorCode )
	{
		if( ! FAIL_FAST_ENABLED )
			return false;
		
		if( errorCode == 0 )
			return false;
		else
		{
			// Linear scan; with the property set, MXSERR_UNABLETOLOCKOBJECT returns true and any
			// other code returns false.
			for( int err : FAIL_FAST_ERRORS )
			{
				if( errorCode == err )
					return true;
			}
			return false;
		}
	}

	static boolean isFatal( int errorCode )
	{
		if( errorCode == 0 )
			return false;
		else
		{
			for( int err : FATAL_ERRORS )
			{
				if( errorCode == err )
					return true;
			}
			return false;
		}
	}
}
