package com.om.mxs.client.japi.iam;

/**
 * A permission that a privilege grants on an entity (see {@link Privilege}); the server names them
 * with these names.
 */
public enum Permission
{
    READ,
    WRITE,
    DELETE,
    SEARCH,
    UPDATE;

    /**
     * @param name a permission name as the server sends it (case is ignored)
     * @return the permission, or null if the name is not known
     */
    public static Permission forName(String name)
    {
        if (name == null)
        {
            return null;
        }
        for (Permission p : values())
        {
            if (p.name().equalsIgnoreCase(name))
            {
                return p;
            }
        }
        return null;
    }
}
