package com.om.mxs.client.internal.command;

class CommandError
{
	private static final boolean FAIL_FAST_ENABLED;
	private static final int[] FAIL_FAST_ERRORS = new int[]{
		311
	};
	private static final int[] FATAL_ERRORS = new int[]{
		307,
		310,
		312,
		316,
		317,
		318,
		319,
		101,
		301,
		308,
		321,
		320,
		202,
		100,
		102,
		303,
		304,
		305,
		322
	};

	static
	{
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
