package com.om.mxs.client.rao;

import java.io.IOException;

abstract class AsyncReadJob {
    
    /**Gets next block. The cycle of getNextBlock and trigger must be continuous, from the call
     * to trigger(), a new get must happen with a following trigger
     */
    abstract byte[] getNextBlock() throws EndOfFileException, EndOfDataException, IOException;
    
    /**cancels any reading operation immediately */
    abstract void cancel();
    
    /**
     * Starts the next read, whose result is then collected by getNextBlock.
     */
    abstract void trigger() throws IOException;
    
}
