package com.om.mxs.client.internal;

import java.util.HashSet;
import java.util.Set;

/**
 * Result cache keeping the elements in a set: an element is added once only.
 */
class ResultCacheWithSet extends ResultCache {

	private final Set<String> _elements = new HashSet<String>();

	ResultCacheWithSet() {
	}

	/** @return true if the element was not in the cache yet */
	@Override
	public boolean add(String element) {
		return _elements.add(element);
	}

	@Override
	public int size() {
		return _elements.size();
	}

	@Override
	public String toString() {
		return "ResultCacheWithSet[size=" + _elements.size() + ", elements=" + _elements + "]";
	}
}
