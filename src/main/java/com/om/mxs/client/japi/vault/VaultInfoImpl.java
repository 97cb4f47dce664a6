/*
 * Presents a search-result EntityInfo as a VaultInfo: the id comes straight from the entity, and
 * the name comes from its attribute keyed "name".
 */
package com.om.mxs.client.japi.vault;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.EntityInfo;

class VaultInfoImpl implements VaultInfo {
    private static final String ATTR_NAME = "name";
    private final EntityInfo entity;
    
    VaultInfoImpl(EntityInfo entity) {
        this.entity = entity;  
    }
    @Override
    public String getId() {
        return entity.getId();  
    }

    @Override
    public String getName() {
        Object name = getAttributeValue(ATTR_NAME);  
        // A value that is not a String, or a missing attribute, yields null rather than a cast
        // failure.
        if (name instanceof String) {
            return (String)name;  
        } else {
            return null;
        }
    }
    
    /**
     * Scans in array order and returns the value of the first matching key, skipping null or
     * keyless entries; null when the array is null or nothing matches.
     */
    private Object getAttributeValue(String attrName) {
        Attribute[] attrs = entity.getAttrs();
        if (attrs == null) {
            return null;
        }
        for (Attribute attribute : attrs) {
            if (attribute != null && attribute.getKey() != null) {
                if (attrName.equals(attribute.getKey())) {
                    return attribute.getValue("");  
                }
            }
        }
        return null;  
    }
    
    @Override 
    public String toString() {
        return "VaultInfo_[" + this.entity + "]";  
    }
}
