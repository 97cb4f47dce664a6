/*
 * Kinds of identity, with tests for the user and group kinds.
 */
package com.om.mxs.client.japi.iam;

public enum IdentityType
{
    Unknown,
    User,
    Group;
    
    
    public boolean isUser()
    {
        return this == User;
    }
    
    
    public boolean isGroup()
    {
        return this == Group;
    }
}
