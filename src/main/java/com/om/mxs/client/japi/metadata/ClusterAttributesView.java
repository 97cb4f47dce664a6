package com.om.mxs.client.japi.metadata;

import java.io.IOException;

/**
 * Read-only cluster identity. clusterId may be null; clusterName never is.
 */
public interface ClusterAttributesView {
    /**
     * Returns ascii string representing cluster id
     *
     * @return Cluster id
     * @throws IOException
     */
    String clusterId() throws IOException;

    /**
     * Returns cluster name
     *
     * @return Cluster name, cannot be null
     * @throws IOException
     */
    String clusterName() throws IOException;
}
