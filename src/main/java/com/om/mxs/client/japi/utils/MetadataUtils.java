/*
 * Converts attribute arrays between the public japi Attribute type and the internal client
 * Attribute type, one element at a time through the Utils helpers, keeping order and length.
 */
package com.om.mxs.client.japi.utils;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.japi.Utils;

public class MetadataUtils {
    private MetadataUtils() {
    }

    /**
     * A null array throws NullPointerException on its length; element i always maps to result[i].
     */
    public static Attribute[] toInternalAttributeArray(com.om.mxs.client.japi.Attribute[] attributes) {
        Attribute[] result = new Attribute[attributes.length];
        for (int i = 0; i < attributes.length; i++) { 
            result[i] = Utils.getInternalAttribute(attributes[i]);  
        }
        return result;
    }

    public static com.om.mxs.client.japi.Attribute[] toAPIAttributeArray(Attribute[] attributes) {
        com.om.mxs.client.japi.Attribute[] result = new com.om.mxs.client.japi.Attribute[attributes.length];
        for (int i = 0; i < attributes.length; i++) { 
            result[i] = Utils.toAttribute(attributes[i]);  
        }
        return result;
    }

}
