package com.om.mxs.client.internal;

import com.om.mxs.client.stubs.mxsrpcClient;

import java.io.IOException;

/**
 * Node factory services used inside this package: creating connections (for work nodes and the
 * security guard) and access to the node availability.
 */
interface NodeFactoryInterfaceInternal extends NodeFactoryInterface {

	/** Connects to one of the addresses, with the default retries and honouring node availability. */
	mxsrpcClient createConnectionToAny(String[] addresses, int protocol, String clusterId) throws IOException;

	/** Connects to one of the addresses. */
	mxsrpcClient createConnectionToAny(String[] addresses, int protocol, String clusterId, boolean ignoreAvailability, int retries) throws IOException;

	AvailabilityManager getAvailabilityManager();
}
