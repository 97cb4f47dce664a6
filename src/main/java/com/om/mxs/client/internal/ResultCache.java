package com.om.mxs.client.internal;

/**
 * base class for caches of result elements
 **/
public abstract class ResultCache {

	public abstract boolean add(String element);
	public abstract int size();
	
	/**
	 * utility to get a new instance of cache
	 */
	public static ResultCache getNewCache(){
		// Each call returns a new, unshared ResultCacheWithSet.
		return new ResultCacheWithSet();
	}
	
}
