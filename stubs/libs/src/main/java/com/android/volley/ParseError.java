// Stands in for the project's modified Volley (com.android.volley): written from the project's callers.
package com.android.volley;

/** The reply came back but could not be turned into the request's result. */
public class ParseError extends VolleyError {
	public ParseError(String message) {
		super(message);
	}
}
