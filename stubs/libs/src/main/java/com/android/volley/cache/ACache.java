// Stands in for the project's modified Volley (com.android.volley): written from the project's callers.
package com.android.volley.cache;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A disk cache of values by key, one file per key under getCacheDir()/ACache. Each value keeps the
 * time it was saved; a value saved with a life in seconds is still returned once that life is over,
 * marked outOfDate.
 */
public class ACache {

	public static class CacheFeed {
		public Object object;
		public boolean outOfDate;
	}

	private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();

	private final File mDir;

	private ACache(File dir) {
		mDir = dir;
	}

	public static ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		synchronized (INSTANCES) {
			ACache cache = INSTANCES.get(dir.getAbsolutePath());
			if (cache == null) {
				cache = new ACache(dir);
				INSTANCES.put(dir.getAbsolutePath(), cache);
			}
			return cache;
		}
	}

	public void put(String key, Serializable value) {
		put(key, value, -1);
	}

	public void put(String key, JSONArray value) {
		put(key, value.toString(), -1);
	}

	/** Keeps value under key; after saveTimeSeconds (negative: never) it reads back outOfDate. */
	public synchronized void put(String key, Serializable value, int saveTimeSeconds) {
		try {
			mDir.mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
			try {
				out.writeLong(System.currentTimeMillis());
				out.writeLong(saveTimeSeconds < 0 ? -1 : saveTimeSeconds * 1000L);
				out.writeObject(value);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			file(key).delete();
		}
	}

	/** The value under key, or null when there is none or it can't be read. */
	public synchronized CacheFeed getAsObject(String key) {
		File f = file(key);
		if (!f.isFile()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
			try {
				long saved = in.readLong();
				long life = in.readLong();
				CacheFeed feed = new CacheFeed();
				feed.outOfDate = life >= 0 && System.currentTimeMillis() - saved > life;
				feed.object = in.readObject();
				return feed;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public JSONArray getAsJSONArray(String key) {
		CacheFeed feed = getAsObject(key);
		if (feed == null || !(feed.object instanceof String)) {
			return null;
		}
		try {
			return new JSONArray((String) feed.object);
		} catch (JSONException e) {
			return null;
		}
	}

	public synchronized boolean remove(String key) {
		return file(key).delete();
	}

	public synchronized void clear() {
		File[] files = mDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private File file(String key) {
		try {
			return new File(mDir, URLEncoder.encode(key, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
