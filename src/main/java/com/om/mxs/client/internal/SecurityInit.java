package com.om.mxs.client.internal;

import com.om.mxs.client.net.security.SecurityEngine;

import java.util.logging.Logger;

/**
 * Methods used for initial security setup
 *
 */
public abstract class SecurityInit {
	final static Logger _logger = Logger.getLogger(SecurityInit.class.getName());

	/**
	 * Only static members; no instances.
	 */
	private SecurityInit() {
	}
	
    /**
     * Creates the default security engine if none is set yet.
     * Key store and TrustStore should be set up inside client code.
     */
    public static void initializeSecurity()
    {
        // An engine already installed by the caller is kept; the default is created only when none
        // is set.
        if (SecurityEngine.getInstance() == null)
        {
            SecurityEngine.createDefault();
        }
    }   
}
