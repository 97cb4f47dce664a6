package com.om.mxs.client.internal.command;

import java.io.IOException;

/**
 * Decides what a non-zero error code returned by a command means: returning lets the strategy
 * retry the command, throwing ends it.
 */
interface ErrorHandler
{
	void handle( int error ) throws IOException;
}
