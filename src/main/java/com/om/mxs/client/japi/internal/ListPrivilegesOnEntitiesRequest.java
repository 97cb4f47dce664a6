/*
 * Carries the parameters of a privilege listing: which entities, which identities, a result limit,
 * whether effective privileges are wanted, and a continuation marker. builder() makes a fresh
 * instance and hands back an inner Builder bound to it; every Builder method writes straight into
 * that one instance, and build() returns that same object rather than a copy. So using the Builder
 * after build(), or calling build() twice, changes or returns the same request. Until set, the
 * entity type is Unspecified, the limit is 0, the effective flag is false, and the three arrays
 * are null.
 */
package com.om.mxs.client.japi.internal;

import com.om.mxs.client.japi.EntityType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ListPrivilegesOnEntitiesRequest {
    private EntityType _entityType = EntityType.Unspecified;
    private String[] _entityIds;
    private String[] _selectedIdentityIds;
    private int _maxResults;
    private boolean _returnEffective;
    private byte[] _marker;

    private ListPrivilegesOnEntitiesRequest() {

    }

    public static Builder builder() {
        // The qualified `.new Builder()` ties the Builder to this new private instance, which is
        // why its methods can assign the outer fields through
        // ListPrivilegesOnEntitiesRequest.this.
        return (new ListPrivilegesOnEntitiesRequest()).new Builder();
    }

    public EntityType getEntityType() {
        return _entityType;
    }

    public String[] getEntityIds() {
        return _entityIds;
    }

    public String[] getSelectedIdentityIds() {
        return _selectedIdentityIds;
    }

    public int getMaxResults() {
        return _maxResults;
    }

    public boolean hasReturnEffective() {
        return _returnEffective;
    }

    public byte[] getMarker() {
        return _marker;
    }

    public class Builder {
        private Builder() {
        }

        public Builder withReturnEffective() {
            ListPrivilegesOnEntitiesRequest.this._returnEffective = true;
            return this;
        }

        public Builder withContinuationMarker(byte[] marker) {
            ListPrivilegesOnEntitiesRequest.this._marker = marker;
            return this;
        }

        /**
         * Selects every entity by using the Unspecified type with an empty id array, not null, so
         * callers can tell "all entities" apart from ids never being set.
         */
        public Builder onAllEntities() {
            setEntityType(EntityType.Unspecified);

            ListPrivilegesOnEntitiesRequest.this._entityIds = new String[0];

            return this;
        }

        /**
         * Stores the caller's array by reference, so later edits to it show through
         * getEntityIds(); a call with no arguments yields an empty array, not null.
         */
        public Builder onVaults(String... vaultIds) {
            if(vaultIds == null)
            {
                throw new IllegalArgumentException("Invalid vaultIds, should not be null");
            }

            setEntityType(EntityType.Vault);

            ListPrivilegesOnEntitiesRequest.this._entityIds = vaultIds;

            return this;
        }

        public Builder onEntities(EntityType type, String... entityIds) {
            // The type is checked before the ids, so a non-vault type is rejected even when
            // entityIds is null; for a vault type this behaves like onVaults.
            if(type != EntityType.Vault)
            {
                throw new IllegalArgumentException("Unsupported entity type: " + type + ". Only vault type supported currently");
            }

            if(entityIds == null)
            {
                throw new IllegalArgumentException("Invalid entityIds, should not be null");
            }

            setEntityType(type);

            ListPrivilegesOnEntitiesRequest.this._entityIds = entityIds;

            return this;
        }

        /**
         * Drops null ids and duplicates, and returns ids in HashSet order rather than input order.
         * A null argument gives an empty array, and {"a", null, "a", "b"} gives the two ids a and
         * b.
         */
        public Builder withSelectedIdentityIds(String... identityIds)
        {
            Set<String> set;
            if(identityIds == null)
            {
                set = Collections.emptySet();
            }
            else
            {
                // The initial capacity is one and a half times the input length, so 4 ids start
                // with capacity 6.
                set = new HashSet<String>(identityIds.length * 3 / 2);
                for(String id: identityIds)
                {
                    if(id != null)
                    {
                        set.add(id);
                    }
                }
            }

            ListPrivilegesOnEntitiesRequest.this._selectedIdentityIds = set.toArray(new String[set.size()]);

            return this;
        }

        /**
         * The value is stored unchecked, so zero or negative values reach the request as given.
         */
        public Builder withMaxResults(int maxResults) {
            ListPrivilegesOnEntitiesRequest.this._maxResults = maxResults;
            return this;
        }

        public ListPrivilegesOnEntitiesRequest build() {
            return ListPrivilegesOnEntitiesRequest.this;
        }

        /**
         * Every entity selection passes through here, so the type field is only ever set to a
         * non-null value.
         */
        private void setEntityType(EntityType type)
        {
            if(type == null)
            {
                throw new IllegalArgumentException("Invalid entity type, should not be null");
            }

            ListPrivilegesOnEntitiesRequest.this._entityType = type;
        }
    }
}
