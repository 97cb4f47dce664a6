/*
 * Loads one object's attributes from a vault as a sorted map and packs them, with the object ID
 * and the elapsed milliseconds, into an ObjectMeta, so the work can be submitted to an executor as
 * a Callable.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.client.japi.Vault;

import java.io.IOException;
import java.util.TreeMap;
import java.util.concurrent.Callable;

class AttrsFetcher implements Callable<ObjectMeta[]>
{
    private final FastSearchUtils.FastSearchResult r;
    private final String oid;
    private final Vault vault;

    AttrsFetcher(Vault vault, String oid)
    {
        this.vault = vault;
        this.oid = oid;
        this.r = null;
    }
    
    AttrsFetcher(Vault vault, FastSearchUtils.FastSearchResult r)
    {
        this.vault = vault;
        this.r = r;
        this.oid = r.getOid();
    }
    
    @Override
    public ObjectMeta[] call() throws IOException
    {
        // The single result is wrapped in a one-element array to fit the Callable<ObjectMeta[]>
        // signature.
        return new ObjectMeta[] {fetch()};
    }

    public ObjectMeta fetch() throws IOException
    {
        long start = System.currentTimeMillis();
        MxsObject ob = vault.getObject(oid);
        TreeMap<String, Attribute> map = ToolsUtils.getSortedAttrs(ob);
        // The timing covers both the object lookup and the reading of the sorted attributes.
        long took = System.currentTimeMillis() - start;
        ObjectMeta res = new ObjectMeta();
        res.oid = oid;
        res.attrs = map;
        res.tookMs = took;
        return res;
    }
}
