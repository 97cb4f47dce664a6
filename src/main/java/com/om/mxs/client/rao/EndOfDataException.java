package com.om.mxs.client.rao;

import java.io.IOException;

/**
 * Signals that all the data asked for by one read job (batch) has been
 * delivered. Not an error: a new job may be started from the given offset.
 */
class EndOfDataException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * @param offset offset following the last byte delivered by the job
     */
    EndOfDataException(long offset) {
        super("End of data at offset: " + offset);
    }
}
