package com.om.mxs.client.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps track of node addresses a connection could not be made to. An address marked unavailable
 * is skipped for the locking time, then it is tried again.
 */
class AvailabilityManager {

	private final int _timeOfLockingMs;

	// address -> time (ms) until which the address is not to be used
	private final Map<String, Long> _lockedUntil = new ConcurrentHashMap<String, Long>();

	AvailabilityManager(int timeOfLockingMs) {
		_timeOfLockingMs = timeOfLockingMs;
	}

	boolean isAvailable(String address) {
		final Long until = _lockedUntil.get(address);
		if (until == null) {
			return true;
		}
		if (System.currentTimeMillis() >= until.longValue()) {
			_lockedUntil.remove(address, until);
			return true;
		}
		return false;
	}

	void setAvailability(String address, boolean available) {
		if (available) {
			_lockedUntil.remove(address);
		} else {
			_lockedUntil.put(address, Long.valueOf(System.currentTimeMillis() + _timeOfLockingMs));
		}
	}

	@Override
	public String toString() {
		return "AvailabilityManager[lockMs=" + _timeOfLockingMs + ", unavailable=" + _lockedUntil.keySet() + "]";
	}
}
