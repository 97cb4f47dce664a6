/*
 * Describes who a set of privileges belongs to by a type and an ID; the static factory returns a
 * private implementation whose fields never change.
 */
package com.om.mxs.client.japi.iam;

public abstract class Identity
{
    /**
     * @return the identity type
     */
    public abstract IdentityType getType();
    
    /**
     * @return the identified entity id
     */
    public abstract String getId();
    
    /**
     * Neither argument is checked, so a null type or ID is stored as given.
     */
    public static Identity identity(IdentityType type, String identityId)
    {
        return new Impl(type, identityId);
    }
    
    private static class Impl extends Identity
    {
        private final IdentityType type;
        private final String id;
        
        private Impl(IdentityType type, String id)
        {
            this.type = type;
            this.id = id;
        }
        
        @Override
        public IdentityType getType()
        {
            return type;
        }
        
        @Override
        public String getId()
        {
            return id;
        }
    }
}
