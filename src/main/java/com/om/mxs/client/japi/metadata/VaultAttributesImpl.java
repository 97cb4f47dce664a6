/*
 * Captures vault capacity figures once, when constructed, from the client's vault statistics, and
 * returns the stored values afterwards. Unallocated space is total minus used, and usable space
 * equals unallocated. For example, total 1000 and used 300 give 700 for both.
 */
package com.om.mxs.client.japi.metadata;

import com.om.mxs.client.Client;
import com.om.mxs.client.VaultStats;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds vault properties
 */
class VaultAttributesImpl implements VaultAttributes {
    private static final Logger _logger = Logger.getLogger(VaultAttributesImpl.class.getName());

    private long _totalSpace = 0;
    private long _unallocatedSpace = 0;
    private long _usableSpace = 0;

    VaultAttributesImpl(Client client) throws IOException {
        try {
            VaultStats stats = client.getVaultStatistics();
            _totalSpace = stats.getTotalCapacity();
            long usedSpace = stats.getUsedCapacity();
            _unallocatedSpace = _totalSpace - usedSpace;
            _usableSpace = _unallocatedSpace;
        } catch (IOException ioe) {
            if (_logger.isLoggable(Level.FINE)) {
                    _logger.log(Level.FINE, "Cannot get vault attributes, client: " + client, ioe);
            }
            throw ioe;
        }
    }

    @Override
    public long totalSpace() {
        return _totalSpace;
    }

    @Override
    public long unallocatedSpace() {
        return _unallocatedSpace;
    }

    @Override
    public long usableSpace() {
        return _usableSpace;
    }
}
