package com.om.mxs.client.japi.iam;

import com.om.mxs.client.utils.StringUtils;

import java.util.Objects;

/**
 * Immutable pair of application name and capability ID, and both take part in equality.
 */
public class AppCapability
{
    private final String appName;
    private final String capabilityId;
    
    public static AppCapability create(String appName, String capabilityId)
    {
        // Both values must be non-empty, so instances from create never hold null fields.
        if (StringUtils.isNullOrEmpty(appName) || StringUtils.isNullOrEmpty(capabilityId))
        {
            throw new IllegalArgumentException("App name and capability id cannot be null or empty.");
        }
        return new AppCapability(appName, capabilityId);
    }


    private AppCapability(String appName, String capabilityId)
    {
        this.appName = appName;
        this.capabilityId = capabilityId;
    }

    /**
     * @return the application name 
     */
    public String getApplicationName()
    {
        return appName;
    }

    /**
     * @return the capability ID
     */
    public String getCapabilityId()
    {
        return capabilityId;
    }

    /**
     * Hash code calculation for use in collections
     * @return the hash code
     */
    @Override
    public int hashCode()
    {
        // Must stay consistent with equals, because AppCapabilities deduplicates these in a
        // HashSet.
        return Objects.hash(appName, capabilityId);
    }

    /**
     * Equality (only) based on application name and capability ID.
     * @param obj the reference object with which to compare
     * @return true if this object is the same as the obj argument; false otherwise.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (obj instanceof AppCapability)
        {
            AppCapability other = (AppCapability)obj;
            return Objects.equals(appName, other.appName)
                   && Objects.equals(capabilityId, other.capabilityId);
        }
        return false;
    }


    @Override
    public String toString()
    {
        return getClass().getSimpleName()+" :[appName="+appName+"; capabilityId="+capabilityId+"]";
    }
}
