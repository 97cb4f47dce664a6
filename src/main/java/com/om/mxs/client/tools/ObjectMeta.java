package com.om.mxs.client.tools;

import com.om.mxs.client.japi.Attribute;

import java.util.TreeMap;

/** An object id with its attributes and how long fetching them took. */
class ObjectMeta
{
    String oid;
    TreeMap<String, Attribute> attrs;
    long tookMs;
}
