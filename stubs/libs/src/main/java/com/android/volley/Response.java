// Stands in for the project's modified Volley (com.android.volley): written from the project's callers.
package com.android.volley;

/** A parsed result or an error, as produced on a worker thread. */
public class Response<T> {

	/** Every callback runs on the main looper: onStart when the request is queued, then exactly one of the others. */
	public interface Listener<T> {
		void onStart();

		void onResponse(T response);

		void onErrorResponse(VolleyError error);
	}

	/** Download progress, as a fraction from 0 to 1. */
	public interface ProgressListener {
		void onProgress(float progress);
	}

	public final T result;
	public final Cache.Entry cacheEntry;
	public final VolleyError error;

	private Response(T result, Cache.Entry cacheEntry, VolleyError error) {
		this.result = result;
		this.cacheEntry = cacheEntry;
		this.error = error;
	}

	public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
		return new Response<T>(result, cacheEntry, null);
	}

	public static <T> Response<T> error(VolleyError error) {
		return new Response<T>(null, null, error);
	}

	public boolean isSuccess() {
		return error == null;
	}
}
