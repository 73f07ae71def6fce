// Stands in for the project's modified Volley (com.android.volley): written from the project's callers.
package com.android.volley;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.BasicNetwork;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Worker threads: cache threads look a request up in the disk cache (getCacheDir()/volley) and pass
 * misses on to the network threads, which do the HTTP call. Results are parsed on the worker and
 * delivered on the main looper.
 */
public class RequestQueue {

	public interface RequestFilter {
		boolean apply(Request<?> request);
	}

	private final Context mContext;
	private final BasicNetwork mNetwork;
	private final File mCacheDir;
	private final int mNetworkThreads;
	private final int mCacheThreads;
	private final Set<Request<?>> mCurrent = new HashSet<Request<?>>();
	private final BlockingQueue<Request<?>> mCacheQueue = new LinkedBlockingQueue<Request<?>>();
	private final BlockingQueue<Request<?>> mNetworkQueue = new LinkedBlockingQueue<Request<?>>();
	private final List<Thread> mWorkers = new ArrayList<Thread>();
	private final Handler mMain = new Handler(Looper.getMainLooper());

	public RequestQueue(Context context, BasicNetwork network, File cacheDir, int networkThreads, int cacheThreads) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mNetwork = network;
		mCacheDir = cacheDir;
		mNetworkThreads = Math.max(1, networkThreads);
		mCacheThreads = Math.max(1, cacheThreads);
	}

	public synchronized void start() {
		stop();
		for (int i = 0; i < mCacheThreads + mNetworkThreads; i++) {
			final boolean cache = i < mCacheThreads;
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					work(cache);
				}
			}, "volley-" + (cache ? "cache-" : "network-") + i);
			t.setDaemon(true);
			mWorkers.add(t);
			t.start();
		}
	}

	public synchronized void stop() {
		for (Thread t : mWorkers) {
			t.interrupt();
		}
		mWorkers.clear();
	}

	/** Queues the request and tells its listener onStart (at once when called on the main looper). */
	public <T> Request<T> add(final Request<T> request) {
		if (request.contxt == null) {
			request.contxt = mContext;
		}
		synchronized (mCurrent) {
			mCurrent.add(request);
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				if (!request.isCanceled()) {
					request.deliverStart();
				}
			}
		});
		if (request.shouldCache() || request.isOnlyCache()) {
			mCacheQueue.add(request);
		} else {
			mNetworkQueue.add(request);
		}
		return request;
	}

	public void cancelAll(RequestFilter filter) {
		synchronized (mCurrent) {
			for (Request<?> r : mCurrent) {
				if (filter.apply(r)) {
					r.cancel();
				}
			}
		}
	}

	public void cancelAll(final Object tag) {
		cancelAll(new RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return request.getTag() == tag;
			}
		});
	}

	private void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mMain.post(r);
		}
	}

	private void work(boolean cache) {
		BlockingQueue<Request<?>> queue = cache ? mCacheQueue : mNetworkQueue;
		while (!Thread.currentThread().isInterrupted()) {
			Request<?> r;
			try {
				r = queue.take();
			} catch (InterruptedException e) {
				return;
			}
			try {
				if (r.isCanceled()) {
					finish(r);
				} else if (cache) {
					fromCache(r);
				} else {
					fromNetwork(r);
				}
			} catch (RuntimeException e) {
				deliver(r, Response.error(new VolleyError(String.valueOf(e), e)));
			}
		}
	}

	private <T> void fromCache(Request<T> r) {
		Cache.Entry entry = readEntry(r.getCacheKey());
		if (entry != null && (r.isOnlyCache() || !entry.isExpired())) {
			parse(r, new NetworkResponse(200, entry.data, entry.responseHeaders), false);
		} else if (r.isOnlyCache()) {
			deliver(r, Response.<T>error(new VolleyError("not in cache: " + r.getUrl())));
		} else {
			mNetworkQueue.add(r);
		}
	}

	private <T> void fromNetwork(Request<T> r) {
		NetworkResponse response;
		try {
			response = mNetwork.performRequest(r);
		} catch (VolleyError e) {
			deliver(r, Response.<T>error(r.parseNetworkError(e)));
			return;
		}
		parse(r, response, true);
	}

	private <T> void parse(Request<T> r, NetworkResponse networkResponse, boolean fresh) {
		Response<T> response = r.parseNetworkResponse(networkResponse);
		if (response.isSuccess()) {
			if (fresh && r.shouldCache() && response.cacheEntry != null) {
				writeEntry(r.getCacheKey(), response.cacheEntry);
			}
			r.storeResult(response.result);
		}
		deliver(r, response);
	}

	private <T> void deliver(final Request<T> r, final Response<T> response) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				finish(r);
				if (r.isCanceled()) {
					return;
				}
				if (response.isSuccess()) {
					r.deliverResponse(response.result);
				} else {
					r.deliverError(response.error);
				}
			}
		});
	}

	private void finish(Request<?> r) {
		synchronized (mCurrent) {
			mCurrent.remove(r);
		}
	}

	private File entryFile(String key) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			return new File(mCacheDir, String.format("%032x", new BigInteger(1, md5)));
		} catch (Exception e) {
			return new File(mCacheDir, Integer.toHexString(key.hashCode()));
		}
	}

	private Cache.Entry readEntry(String key) {
		File f = entryFile(key);
		if (!f.isFile()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
			try {
				return (Cache.Entry) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			f.delete();
			return null;
		}
	}

	private void writeEntry(String key, Cache.Entry entry) {
		try {
			mCacheDir.mkdirs();
			File f = entryFile(key);
			File part = new File(f.getPath() + ".part");
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(part));
			try {
				out.writeObject(entry);
			} finally {
				out.close();
			}
			part.renameTo(f);
		} catch (Exception e) {
			// not cached; the reply itself still goes out
		}
	}
}
