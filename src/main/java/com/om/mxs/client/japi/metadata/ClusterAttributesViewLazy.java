/*
 * Answers cluster id and name queries by fetching the matching cluster attribute from the client
 * on every call, with no caching. The id's raw bytes are turned into an OID string, and the name's
 * bytes are decoded into text.
 */
package com.om.mxs.client.japi.metadata;

import com.om.mxs.client.Client;
import com.om.mxs.client.utils.StringUtils;
import com.om.mxs.util.OID;

import java.io.IOException;

class ClusterAttributesViewLazy implements ClusterAttributesView {
    private final Client _client;

    ClusterAttributesViewLazy(Client client) {
        _client = client;
    }

    @Override
    public String clusterId() throws IOException {
        return getOidAttributeAsString("__mxs__clustersId");
    }

    @Override
    public String clusterName() throws IOException {
        return getStringAttributeNonNull("__mxs__clustersName");
    }

    private String getOidAttributeAsString(String key) throws IOException {
        // Requests the attribute with an empty byte array as the default; only a null result maps
        // to a null id.
        byte[] value = (byte[]) _client.getClusterAttribute(key, new byte[0]);
        OID id = (value == null) ? null : new OID(value);
        return (id == null) ? null : id.toString();
    }

    private String getStringAttributeNonNull(String key) throws IOException {
        byte[] value = (byte[]) _client.getClusterAttribute(key, new byte[0]);
        String res = (value == null) ? null : StringUtils.bytesToString(value);
        // A missing or undecodable name becomes "", which keeps clusterName() from returning null.
        return (res == null) ? "" : res;
    }
}
