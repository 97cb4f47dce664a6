/*
 * Groups the capabilities one application grants, checking at build time that each capability
 * names the same application, and keeps them as a set. Callers get a read-only view of the
 * capabilities or a fresh set of their IDs.
 */
package com.om.mxs.client.japi.iam;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public class AppCapabilities
{
    private final String appName;
    
    private final Set<AppCapability> capabilities;

    /**
     * A null collection throws NullPointerException, an empty one is accepted, and the first
     * capability with another application name throws. For example, appName "A" with names "A" and
     * "B" fails on "B". A null appName passes the loop only against null names and then fails in
     * the constructor.
     */
    static AppCapabilities create(String appName, Collection<AppCapability> appCaps)
    {
        AppCapability current = null;
        Iterator<AppCapability> iter = Objects.requireNonNull(appCaps).iterator();
        while (iter.hasNext())
        {
            current = iter.next();
            if (!Objects.equals(appName, current.getApplicationName()))
            {
                throw new IllegalArgumentException("Application name of capability does not match others. Expected: "+appName+" but was: "+current.getApplicationName());
            }
        }
        
        return new AppCapabilities(appName, appCaps);
    }
        
    private AppCapabilities(String appName, Collection<AppCapability> appCaps)
    {
        this.appName = Objects.requireNonNull(appName);
        // Copying into a HashSet drops duplicates, which are equal by application name and
        // capability ID, and detaches the set from the caller's collection.
        capabilities = new HashSet<AppCapability>(appCaps);
    }
    
    /**
     * @return the application name
     */
    public String getApplicationName()
    {
        return appName;
    }

    /**
     * @return the list of available capabilities
     */
    public Set<AppCapability> getCapabilities()
    {
        return Collections.unmodifiableSet(capabilities);
    }

    /** 
     * @return the set of capability IDs
     */
    public Set<String> getCapabilityIds()
    {
        // Built anew and mutable on each call; capabilities sharing an ID collapse into one entry.
        Set<String> capIds = new HashSet<String>();

        for (AppCapability cap: capabilities)
        {
            capIds.add(cap.getCapabilityId());
        }
        
        return capIds;
    }
}
