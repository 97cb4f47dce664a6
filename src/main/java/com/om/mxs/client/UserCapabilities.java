/*
 * Answers permission questions for a user from a letter string (r, w, s, u, d) and from a list of
 * tags.
 */
package com.om.mxs.client;

public class UserCapabilities
{
    private final String _caps;
    //---
    private final String[] _userTags;

    //------------------------------------------------------
    UserCapabilities(String caps, String[] userTags)
    {
        // Lowercasing lets "RW" grant read and write. A null caps string becomes empty, so every
        // can check then returns false.
        _caps = caps == null ? "" : caps.toLowerCase();
        _userTags = userTags == null ? new String[0] : userTags;
    }

    //------------------------------------------------------
    public boolean canRead()
    {
        // A plain contains check, so the letter can appear anywhere; "wr" grants read as well.
        return _caps.contains("r");
    }
    //------------------------------------------------------
    public boolean canWrite()
    {
        return _caps.contains("w");
    }
    //------------------------------------------------------
    public boolean canSearch()
    {
        return _caps.contains("s");
    }
    //------------------------------------------------------
    public boolean canUpdate()
    {
        return _caps.contains("u");
    }
    //------------------------------------------------------
    public boolean canDelete()
    {
        return _caps.contains("d");
    }
    //------------------------------------------------------
    public boolean canUpdateMetadataForm()
    {
        for (String tag : _userTags)
        {
            // An exact, case-sensitive match, unlike the lowercased letter checks.
            if (tag.equals("dropspot admin"))
            {
                return true;
            }
        }
        return false;
    }
}
