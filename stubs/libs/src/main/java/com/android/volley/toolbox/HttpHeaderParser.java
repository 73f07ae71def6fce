// Stands in for the project's modified Volley (com.android.volley): written from the project's callers.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Map;

/** Reads the reply headers the requests need. */
public class HttpHeaderParser {

	/** The charset named by Content-Type, UTF-8 when none is named. */
	public static String parseCharset(Map<String, String> headers) {
		String type = headers == null ? null : headers.get("Content-Type");
		if (type != null) {
			for (String part : type.split(";")) {
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
					return pair[1].trim().replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}

	/**
	 * A disk-cache entry for the reply, fresh for Cache-Control max-age seconds (0 without it);
	 * null when the reply says no-store.
	 */
	public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
		long maxAge = 0;
		String control = response.headers == null ? null : response.headers.get("Cache-Control");
		if (control != null) {
			for (String token : control.split(",")) {
				token = token.trim();
				if (token.equalsIgnoreCase("no-store")) {
					return null;
				}
				if (token.startsWith("max-age=")) {
					try {
						maxAge = Long.parseLong(token.substring(8));
					} catch (NumberFormatException e) {
						maxAge = 0;
					}
				}
			}
		}
		Cache.Entry entry = new Cache.Entry();
		entry.data = response.data;
		entry.responseHeaders = response.headers;
		entry.ttl = System.currentTimeMillis() + maxAge * 1000;
		return entry;
	}
}
