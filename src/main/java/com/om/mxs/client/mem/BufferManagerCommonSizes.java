/*
 * Chooses a buffer pool by requested size: up to 64 KiB and up to 128 KiB come from fixed-size
 * pools, and anything larger is allocated fresh and never pooled.
 */
package com.om.mxs.client.mem;

import java.util.logging.Level;
import java.util.logging.Logger;

/**A pool with two common buffer sizes: 64kB and 128kB*/
class BufferManagerCommonSizes implements BufferManager {
    private final static Logger _logger = Logger.getLogger(BufferManagerCommonSizes.class.getName());
    /**
     * Capacities of 1600 × 64 KiB and 800 × 128 KiB let each pool retain about 100 MiB.
     */
    private final BufferManager _pool64 = new BufferManagerOneSize(64 * 1024, 200 * 8);
    private final BufferManager _pool128 = new BufferManagerOneSize(128 * 1024, 100 * 8);

    @Override
    public byte[] takeAtLeast(int size) {
        byte[] b = null;
        // Callers may get more than they asked for, e.g. 70000 bytes yields a 131072-byte array,
        // so they must track their own length.
        if (size <= 64 * 1024) {
            b = _pool64.takeAtLeast(size);
        } else if (size <= 128 * 1024) {
            b = _pool128.takeAtLeast(size);
        } else {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("Create new array with size: " + size + " in: " + this);  
            }
            b = new byte[size];
        }
        return b;       
    }
    
    @Override
    public void give(byte[] b) {
        if (b == null) {
            return;  
        } else if (b.length == 64 * 1024) {
            _pool64.give(b);
        } else if (b.length == 128 * 1024) {
            _pool128.give(b);
        }
    }
    
    @Override
    public String toString() {
        return super.toString() + ", 64kB: " + _pool64 + ", 128kB + " + _pool128 + "";  
    }
}
