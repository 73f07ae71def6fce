// Stands in for the project's modified Volley (com.android.volley): written from the project's callers.
package com.android.volley;

/** A failed request: the cause (an IOException for network trouble) or the HTTP reply that failed. */
public class VolleyError extends Exception {
	public final NetworkResponse networkResponse;

	public VolleyError(String message) {
		super(message);
		networkResponse = null;
	}

	public VolleyError(String message, Throwable cause) {
		super(message, cause);
		networkResponse = null;
	}

	public VolleyError(NetworkResponse response) {
		super("HTTP " + response.statusCode);
		networkResponse = response;
	}
}
