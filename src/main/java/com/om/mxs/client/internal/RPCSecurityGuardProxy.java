/*
 * Security guard proxy that passes 6 as the base constructor's third argument and everything else
 * unchanged.
 */
package com.om.mxs.client.internal;

import com.om.mxs.util.OID;

class RPCSecurityGuardProxy extends SecurityGuardProxy {
	RPCSecurityGuardProxy(OID clusterId, String[] addresses,
			AvailabilityManager availManager, NodeFactoryInterfaceInternal nf) {
		super(clusterId, addresses, 6, availManager, nf);
	}
}
