/*
 * Maps entity kinds to integer codes and back, using a static table indexed by each constant's
 * code.
 */
package com.om.mxs.client.japi;

import java.util.EnumSet;

public enum EntityType {
    Unspecified(0),
    Cluster(1),
    Space(2),
    Vault(3);

    private final int _val;

    EntityType(int v) {_val = v;}

    public int valueAsInt() {return _val;}

    private final static EntityType[] types;

    static {
        EnumSet<EntityType> set = EnumSet.allOf(EntityType.class);
        types = new EntityType[set.size()];
        for (EntityType et : set) {
            // The table works because the codes run 0 to 3 without gaps; any other value passed to
            // typeForIntValue goes out of bounds.
            types[et._val] = et;
        }
    }

    public static EntityType typeForIntValue(int type) {
        return types[type];
    }

}
