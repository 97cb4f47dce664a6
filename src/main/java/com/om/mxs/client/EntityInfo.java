package com.om.mxs.client;

/**
 * An entity (for example a vault) found by an entity search: its id and its attributes.
 */
public class EntityInfo {

    private String _id;
    private Attribute[] _attrs;

    public EntityInfo() {
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public Attribute[] getAttrs() {
        return _attrs;
    }

    public void setAttrs(Attribute[] attrs) {
        _attrs = attrs;
    }

    @Override
    public String toString() {
        return "EntityInfo[id=" + _id + ", attrs=" + (_attrs == null ? 0 : _attrs.length) + "]";
    }
}
