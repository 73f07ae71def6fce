// Stands in for the project's modified Volley (com.android.volley): written from the project's callers.
package com.android.volley;

import java.util.Map;

/** A raw HTTP reply: status, body bytes and headers (header names as the server sent them). */
public class NetworkResponse {
	public final int statusCode;
	public final byte[] data;
	public final Map<String, String> headers;

	public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
		this.statusCode = statusCode;
		this.data = data;
		this.headers = headers;
	}
}
