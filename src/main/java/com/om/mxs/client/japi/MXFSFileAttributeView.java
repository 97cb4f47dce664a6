package com.om.mxs.client.japi;

import java.io.IOException;

/**
 * View of the file-system attributes (MXFS) of an object ({@link MxsObject#getMXFSFileAttributeView()}).
 */
public interface MXFSFileAttributeView {

    /**
     * Reads the object's MXFS attributes from the server.
     *
     * @return the attributes as they are now
     * @throws IOException in case of issues
     */
    MXFSFileAttributes readAttributes() throws IOException;
}
