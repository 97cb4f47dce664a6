package com.om.mxs.client.mem;

/**A pool of reusable byte buffers.
 */
public interface BufferManager {
    /**Takes a block of memory 
     * @param size required size of the block.
     * @return a byte[] which the caller must return with a call to {@link #give(byte[])}. Size of the returned array is at least size*/
    public byte[] takeAtLeast(int size);
    
    /**Gives back a buffer*/
    public void give(byte[] b);
}
