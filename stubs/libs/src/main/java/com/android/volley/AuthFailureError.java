// Stands in for the project's modified Volley (com.android.volley): written from the project's callers.
package com.android.volley;

/** Thrown by a request that cannot build its headers or parameters. */
public class AuthFailureError extends VolleyError {
	public AuthFailureError(String message) {
		super(message);
	}
}
