/*
 * Turns a numeric client API error code into an English message. The hundreds digit of the code
 * picks a table (1 client, 2 network, 3 server), and the remainder indexes into that table, so
 * each table's order must match the offsets in MxsErrors. Any other category, or an index past a
 * table's end, gives null.
 */
package com.om.mxs.client.api;

/**
 * Utility class to help with error message translation
 */
public class ErrorMapping {

	private static final int CLIENT_ERROR = 100;
	private static final int NETWORK_ERROR = 200;
	private static final int SERVER_ERROR = 300;

	private static String[] _clientErrors = {
		"Invalid operation",
		"Invalid mxsapi object reference",
		"Invalid parameter",
		"File system error",
		"Accessing an already closed object",
		"Client out of memory",
		"Unexpected result from the server",
		"Not enough memory buffer space",
		"Expected type different from real type",
		"Iteration has no more elements",
		"Checksum mismatch between server and client",
	};

	private static String[] _networkErrors = {
		"Could not contact the given server",
		"Connection broken",
		"Bad transmission",
	};

	private static String[] _serverErrors = {
		"Unknown error in the server",
		"Operation not allowed for the current user",
		"Server too busy to answer",
		"Invalid cluster id",
		"Invalid vault",
		"Invalid user",
		"Invalid object, it does not exist",
		"Entity already existing (vault, user, etc..)",
		"Operation not supported",
		"End of object data reached",
		"Could not delete object, retention period not expired",
		"Unable to lock object",
		"Could not access object, it is a tombstone",
		"Security guard is running on another node",
		"Careful, the server entered in amber status",
		"Careful, the server entered in red status",
		"Invalid attribute, it does not exist",
		"Attribute already existing",
		"Vault quota exceeded",
		"MatrixStore quota exceeded",
		"Object is online",
		"Object is offline",
		"Entity not found",
	};

	/** Get the error message associated to an error code */
	public static String getErrorMessage(int errorCode) {
		// Integer division gives the category: 305 / 100 = 3 selects the server table, and 305 %
		// 300 = 5 gives "Invalid user". Codes below 100, including negative ones, divide to 0 and
		// fall to default.
		switch (errorCode/ 100) {
			// An out-of-range offset returns null rather than throwing: for 150, 150 % 100 = 50 is
			// beyond the 11 client entries.
			case (CLIENT_ERROR / 100) : return errorCode % CLIENT_ERROR < _clientErrors.length ? new String(_clientErrors[errorCode % CLIENT_ERROR]) : null;
			case (NETWORK_ERROR / 100) : return errorCode % NETWORK_ERROR < _networkErrors.length ? new String(_networkErrors[errorCode % NETWORK_ERROR]) : null;
			case (SERVER_ERROR / 100) : return errorCode % SERVER_ERROR < _serverErrors.length ? new String(_serverErrors[errorCode % SERVER_ERROR]) : null;
			default: return null;
		}
	}

}
