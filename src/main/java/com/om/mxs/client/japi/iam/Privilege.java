package com.om.mxs.client.japi.iam;

import com.om.mxs.client.japi.EntityType;

import java.util.Collections;
import java.util.Set;

public interface Privilege
{

    /**
     * @return the entity type for which this privilege applies
     */
    EntityType getEntityType();
    
    /**
     * @return the entity id for which privileges (options) are queried
     */
    String getEntityId();
    
    /**
     * @return the set of granted permissions on the associated entity, cannot be null
     */
    Set<Permission> getPermissions();
    
    /**
     * @param permission the permission (option) to lookup
     * @return true if the specified privilege is part of set of granted permissions for this privilege
     */
    boolean hasPermission(Permission permission);

    
    ///////////// Implementation for the interface instances...
    
    class Impl implements Privilege
    {
        /**
         * Set only through Builder. Permissions may stay null, so the getters treat null as empty.
         */
        private String entityId;
        private EntityType entityType;
        private Set<Permission> permissions;
        
        @Override
        public String getEntityId()
        {
            return entityId;
        }
        
        @Override
        public EntityType getEntityType()
        {
            return entityType;
        }
        
        @Override
        public Set<Permission> getPermissions()
        {
            if (permissions == null)
            {
                // Keeps the interface rule that the result is never null.
                return Collections.emptySet();
            }
            return permissions;
        }
        
        @Override
        public boolean hasPermission(Permission p)
        {
            if (permissions == null)
            {
                return false;
            }
            // A null permission on a null set gives false instead of reaching contains.
            return permissions.contains(p);
        }
        
        @Override
        public String toString()
        {
            return "Privilege_[entityType="+entityType+", entityId="+entityId+", permissions="+permissions+"]";
        }
    }

    class Builder
    {
        /**
         * build() returns this same instance each time. Setters called after build change the
         * privilege already handed out.
         */
        private final Impl impl;
        
        public Builder()
        {
            impl = new Impl();
        }
        
        public void setEntityId(String entityId)
        {
            impl.entityId = entityId;
        }
        
        public void setEntityType(EntityType type)
        {
            impl.entityType = type;
        }
        
        public void setEntityType(int type)
        {
            impl.entityType = EntityType.typeForIntValue(type);
        }
        
        public void setPrivileges(Set<Permission> p)
        {
            if (p == null)
            {
                impl.permissions = Collections.emptySet();
            }
            else
            {
                // An unmodifiable view, not a copy, so changes to the caller's set remain visible.
                impl.permissions = Collections.unmodifiableSet(p);
            }
        }
        
        public Privilege build()
        {
            return impl;
        }
    }
}
