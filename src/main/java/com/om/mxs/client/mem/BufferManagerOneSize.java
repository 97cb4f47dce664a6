/*
 * Keeps same-size byte arrays in a bounded queue: takeAtLeast reuses a queued array or allocates a
 * new one, and give queues it again unless the queue is full.
 */
package com.om.mxs.client.mem;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**A bounded pool of buffers of a single size*/
class BufferManagerOneSize implements BufferManager {
    private final static Logger _logger = Logger.getLogger(BufferManagerOneSize.class.getName());
    private final Queue<byte[]> _pool;
    private final int _blockSize;
    
    BufferManagerOneSize(int sizeBytes, int capacity) {
        if (sizeBytes <= 0) {
            throw new IllegalArgumentException("Size should be >= 0, was: " + sizeBytes);  
        }
        _blockSize = sizeBytes;
        if (capacity <= 0) {
            throw new IllegalArgumentException("Max size should be > 0, was: " + capacity);  
        }
        // ArrayBlockingQueue makes poll and offer thread-safe and non-blocking; capacity caps only
        // the arrays retained, not how many can be handed out.
        _pool = new ArrayBlockingQueue<byte[]>(capacity);
    }

    @Override
    public byte[] takeAtLeast(int size) {
        if (size <= _blockSize) {
            // A reused array keeps whatever bytes its last user left in it.
            byte[] b = _pool.poll();  
            if (b == null) {
                b = createArray();  
            }
            return b;
        } else {
            // A request above the block size is a caller error, not a fallback to a larger
            // allocation.
            throw new RuntimeException("Programmer's error. This buffer manager provides elements of size: " + this._blockSize + ", and not larger: " + size);  
        }
    }

    private byte[] createArray() {
        return new byte[this._blockSize];
    }

    @Override
    public void give(byte[] b) {
        if (b == null) {
            return;  
        } else if (b.length != _blockSize) {
            return;  
        } else {
            boolean res = _pool.offer(b);
            if (!res && _logger.isLoggable(Level.FINE)) {
                _logger.fine("Pool full, cannot put array of size: " + b.length + " into " + this);  
            }
        }
    }
    
    @Override
    public String toString() {
        return "{" + super.toString() + ", blockSize: " + this._blockSize + ", count: " + this._pool.size() + "}";
    }
}
