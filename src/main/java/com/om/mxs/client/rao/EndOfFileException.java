package com.om.mxs.client.rao;

import java.io.IOException;

/**
 * Signals that a read reached the end of the object (server error 309).
 * Not an error: reading stops at the given offset.
 */
class EndOfFileException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * @param offset offset where the end of the object was reached
     */
    EndOfFileException(long offset) {
        super("End of file at offset: " + offset);
    }
}
