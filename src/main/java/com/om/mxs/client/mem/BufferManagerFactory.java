package com.om.mxs.client.mem;

/**Gives the buffer pools of the client.*/
public class BufferManagerFactory {
    private static final BufferManager UNIVERSAL = new BufferManagerCommonSizes();

    private BufferManagerFactory() {
    }

    /**@return the pool shared by the whole client, for the common buffer sizes (64kB and 128kB)*/
    public static BufferManager getUniversalStatic() {
        return UNIVERSAL;
    }
}
