// Stands in for the project's modified Volley (com.android.volley): written from the project's callers.
package com.android.volley.toolbox;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A size-bounded cache (the size unit is whatever sizeOf counts). When over its size it first
 * evicts entries, least recently used first, for which shouldBeEvicted or lessRefered holds; if it
 * is still over, it calls updateReferLevel and tries once more, and only then evicts the least
 * recently used entries.
 */
public class LruCache<K, V> {

	private final LinkedHashMap<K, V> mMap = new LinkedHashMap<K, V>(16, 0.75f, true);
	private final int mMaxSize;
	private int mSize;

	public LruCache(int maxSize) {
		mMaxSize = maxSize;
	}

	protected int sizeOf(K key, V value) {
		return 1;
	}

	public boolean shouldBeEvicted(Map.Entry<K, V> entry) {
		return false;
	}

	public boolean lessRefered(Map.Entry<K, V> entry) {
		return false;
	}

	/** Called when evicting the qualifying entries was not enough; a subclass loosens its lessRefered rule here. */
	public void updateReferLevel() {
	}

	public synchronized V get(K key) {
		return mMap.get(key);
	}

	public synchronized V put(K key, V value) {
		V previous = mMap.put(key, value);
		if (previous != null) {
			mSize -= sizeOf(key, previous);
		}
		mSize += sizeOf(key, value);
		trim();
		return previous;
	}

	public synchronized V remove(K key) {
		V previous = mMap.remove(key);
		if (previous != null) {
			mSize -= sizeOf(key, previous);
		}
		return previous;
	}

	public synchronized void clear() {
		mMap.clear();
		mSize = 0;
	}

	private void trim() {
		if (mSize > mMaxSize) {
			evict(true);
		}
		if (mSize > mMaxSize) {
			updateReferLevel();
			evict(true);
		}
		if (mSize > mMaxSize) {
			evict(false);
		}
	}

	/** Evicts entries (only qualifying ones, when chosen) until within size. */
	private void evict(boolean chosen) {
		Iterator<Map.Entry<K, V>> it = mMap.entrySet().iterator();
		while (mSize > mMaxSize && it.hasNext()) {
			Map.Entry<K, V> e = it.next();
			if (!chosen || shouldBeEvicted(e) || lessRefered(e)) {
				mSize -= sizeOf(e.getKey(), e.getValue());
				it.remove();
			}
		}
	}
}
