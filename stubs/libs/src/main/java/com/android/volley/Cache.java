// Stands in for the project's modified Volley (com.android.volley): written from the project's callers.
package com.android.volley;

import java.io.Serializable;
import java.util.Map;

/** Disk-cache record types; the cache itself is kept by RequestQueue under getCacheDir()/volley. */
public interface Cache {

	class Entry implements Serializable {
		public byte[] data;
		public Map<String, String> responseHeaders;
		/** Time (ms) until which the entry may be served without asking the network; 0 = always ask. */
		public long ttl;

		public boolean isExpired() {
			return ttl < System.currentTimeMillis();
		}
	}
}
