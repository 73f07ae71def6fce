// Stands in for the project's modified Volley (com.android.volley): written from the project's callers.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.io.File;

/** Builds started request queues whose disk cache is getCacheDir()/volley. */
public class Volley {

	/** threadPoolSize network threads, one cache thread. */
	public static RequestQueue newRequestQueue(Context context, int threadPoolSize) {
		return newRequestQueue(context, threadPoolSize, 1);
	}

	/** threadPoolSize network threads and cacheThreads threads reading the disk cache. */
	public static RequestQueue newRequestQueue(Context context, int threadPoolSize, int cacheThreads) {
		RequestQueue queue = new RequestQueue(context, new BasicNetwork(), new File(context.getCacheDir(), "volley"),
				threadPoolSize, cacheThreads);
		queue.start();
		return queue;
	}
}
