/*
 * Holds one page of a privilege listing: the identity privileges returned and an optional
 * continuation marker for fetching the next page. The inner Builder collects entries in a
 * LinkedList and records the marker. build() then publishes the list to the enclosing instance,
 * either as an unmodifiable view or as the shared empty list, and returns that instance. The
 * privilege getters read what build() stored.
 */
package com.om.mxs.client.japi.internal;

import com.om.mxs.client.japi.iam.IdentityPrivileges;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ListPrivilegesOnEntitiesResult {
    private List<IdentityPrivileges> _privs;
    private byte[] _marker;

    private ListPrivilegesOnEntitiesResult() {

    }

    public static Builder builder() {
        return (new ListPrivilegesOnEntitiesResult()).new Builder();
    }

    /**
     * A zero-length marker counts as no marker, the same as null, so only a non-empty marker
     * signals that more results follow.
     */
    public boolean hasContinuationMarker() {
        return ((_marker != null) && (_marker.length > 0));
    }

    public byte[] getContinuationMarker() {
        return _marker;
    }

    public Collection<IdentityPrivileges> getIdentityPrivileges() {
        return _privs;
    }

    public Iterator<IdentityPrivileges> getIdentityPrivilegesIterator() {
        return _privs.iterator();
    }

    public class Builder {
        private List<IdentityPrivileges> privileges = new LinkedList<IdentityPrivileges>();

        public Builder addIdentityPrivileges(IdentityPrivileges priv) {
            if (priv == null) {
                // Null entries are skipped silently, so the built list never contains null.
                return this; // Ignore
            }
            if (privileges == null) {
                privileges = new LinkedList<IdentityPrivileges>();
            }
            privileges.add(priv);
            return this;
        }

        public Builder setMarker(byte[] marker) {
            ListPrivilegesOnEntitiesResult.this._marker = marker;
            return this;
        }

        public ListPrivilegesOnEntitiesResult build() {
            // An empty builder gives the shared immutable empty list, so the getters return an
            // empty collection rather than null after build().
            if ((privileges == null) || privileges.isEmpty()) {
                ListPrivilegesOnEntitiesResult.this._privs = Collections.emptyList();
            } else {
                // This is a read-only view over the builder's list, not a copy, so entries added
                // through the same Builder after build() appear in the result.
                ListPrivilegesOnEntitiesResult.this._privs = Collections.unmodifiableList(privileges);
            }
            return ListPrivilegesOnEntitiesResult.this;
        }
    }
}
