package com.om.mxs.client;

/**
 * Capacity of a vault: its quota and the space used, in bytes.
 */
public class VaultStats {

    private final long _totalCapacity;
    private final long _usedCapacity;

    public VaultStats(long totalCapacity, long usedCapacity) {
        _totalCapacity = totalCapacity;
        _usedCapacity = usedCapacity;
    }

    public long getTotalCapacity() {
        return _totalCapacity;
    }

    public long getUsedCapacity() {
        return _usedCapacity;
    }

    @Override
    public String toString() {
        return "VaultStats[total=" + _totalCapacity + ", used=" + _usedCapacity + "]";
    }
}
