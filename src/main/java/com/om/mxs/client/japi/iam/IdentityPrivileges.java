package com.om.mxs.client.japi.iam;

import com.om.mxs.client.japi.EntityType;

import java.util.Arrays;
import java.util.Set;

/**
 * Privileges of one identity across several entities, built through Builder.
 */
public abstract class IdentityPrivileges
{
    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * @return the entity reference for which privileges returned by {@link #getPrivileges()} apply
     */
    public abstract Identity getIdentity();
    
    /**
     * @return the identity id
     */
    public abstract String getIdentityId();
    
    /**
     * @return the set of known privileges for the specified identity
     */
    public abstract Privilege[] getPrivileges();
    
    /**
     * @param entityId the entity id for which the permission is checked
     * @param permission the permission to lookup
     * @return true if the configured permissions for the specified entityId includes the permission, false otherwise
     */
    public abstract boolean hasPermissionOn(String entityId, Permission permission);

    /**
     * @param entityId the entity id for which privileges (options) are queried
     * @return the set of granted privileges for the specified entity id
     */
    public abstract Set<Permission> permissionsForEntity(String entityId);
    
    /**
     * Builder used to create instances of IdentityPrivileges
     */
    public static final class Builder
    {
        private Identity _identity;
        private Privilege[] _privileges;

        private Builder()
        {}
        
        /**
         * @param identity the entity reference to which privileges apply
         * @return this builder for the IdentityPrivileges
         * @throws IllegalArgumentException if identity is null
         */
        public Builder withIdentity(Identity identity)
        {
            if (identity == null)
            {
                throw new IllegalArgumentException("Invalid identity (null)");
            }
            _identity = identity;
            return this;
        }
        
        /**
         * @param identityType the type of the identity to which privileges apply
         * @param identityId the id of the identity to which privileges apply
         * @return this builder for the IdentityPrivileges
         */
        public Builder withIdentity(IdentityType identityType, String identityId)
        {
            // Unlike the other overload, this does no null check, so a null type or ID is
            // accepted.
            _identity = Identity.identity(identityType, identityId);
            return this;
        }

        public Builder withPrivileges(Privilege[] privileges)
        {
            // Null becomes an empty array. A non-null array is stored without copying, so the
            // caller's later changes show through.
            if (privileges == null)
            {
                _privileges = new Privilege[0];
            }
            else
            {
                _privileges =  privileges;
            }
            return this;
        }

        public IdentityPrivileges build()
        {
            // Identity is required. A missing privilege array becomes empty, so Impl is never
            // built with null.
            if(_identity == null)
            {
                throw new IllegalArgumentException("Invalid (null) identity");
            }
            if(_privileges == null)
            {
                _privileges = new Privilege[0];
            }
            return new Impl(_identity, _privileges);
        }
    }
    
    ///////////// Implementation for the abstract class instances...
    
    private static class Impl extends IdentityPrivileges
    {
        private final Identity identity;
        private final Privilege[] privileges;
        
        private Impl(Identity identity, Privilege[] privileges )
        {
            this.identity = identity;
            this.privileges = privileges;
        }
        
        @Override
        public Identity getIdentity()
        {
            return identity;
        }
        
        
        @Override
        public Privilege[] getPrivileges()
        {
            return privileges;
        }
        
        @Override
        public String getIdentityId()
        {
            return getIdentity().getId();
        }
        
        @Override
        public boolean hasPermissionOn(String entityId, Permission permission)
        {
            if (permission == null)
            {
                throw new IllegalArgumentException("Invalid permission, should not be null");
            }
            if(privileges == null)
            {
                return false;
            }
            for(Privilege p : privileges)
            {
                // The first entry with a matching entity ID decides the result. Later entries with
                // the same ID are ignored.
                if( p.getEntityId().equals(entityId))
                {
                    return p.getPermissions().contains(permission);
                }
            }
            return false;
        }
        
        @Override
        public Set<Permission> permissionsForEntity(String entityId)
        {
            if (privileges == null)
            {
                return null;
            }
            // An unknown entity gets a placeholder privilege. Its permissions were never set, so
            // the result is an empty set, not null.
            Privilege p = getPrivilegeForEntityId(entityId);
            return p.getPermissions();
        }
        
        private Privilege getPrivilegeForEntityId(String entityId)
        {
            for (Privilege p : privileges)
            {
                if (p.getEntityId().equals(entityId))
                {
                    return p;
                }
            }
            // The placeholder is created per call and is never added to the array.
            Privilege.Builder build = new Privilege.Builder();
            build.setEntityType(EntityType.Unspecified);
            build.setEntityId(entityId);
            return build.build();
        }
        
        
        @Override
        public String toString()
        {
            return "IdentityPrivileges_[identity="+identity+", privileges="+Arrays.toString(privileges)+"]";
        }
    }

}
