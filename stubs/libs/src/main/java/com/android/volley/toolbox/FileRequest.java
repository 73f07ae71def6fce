// Stands in for the project's modified Volley (com.android.volley): written from the project's callers.
package com.android.volley.toolbox;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Downloads to BasicNetwork.newFile(file title), replacing a file of that name once the download
 * is complete; the listener gets the file's absolute path, the progress listener fractions 0..1.
 */
public class FileRequest extends Request<String> {

	private final Response.ProgressListener mProgressListener;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private String mFileTitle;

	public FileRequest(String url, Response.Listener<String> listener, Response.ProgressListener progressListener) {
		super(Method.GET, url, listener);
		mProgressListener = progressListener;
		setShouldCache(false);
	}

	/** The saved file's name; without one, the URL's last path segment. */
	public void setFileTitle(String fileTitle) {
		mFileTitle = fileTitle;
	}

	@Override
	public byte[] readBody(InputStream in, long length) throws IOException {
		File target = BasicNetwork.newFile(mFileTitle != null ? mFileTitle : Uri.parse(getUrl()).getLastPathSegment());
		File part = new File(target.getPath() + ".part");
		OutputStream out = new FileOutputStream(part);
		int reported = 0;
		try {
			byte[] buf = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				if (isCanceled()) {
					throw new IOException("canceled");
				}
				out.write(buf, 0, n);
				done += n;
				int percent = length > 0 ? (int) (done * 100 / length) : 0;
				if (percent > reported) {
					reported = percent;
					progress(percent / 100f);
				}
			}
		} finally {
			out.close();
		}
		if (target.exists() && !target.delete() || !part.renameTo(target)) {
			part.delete();
			throw new IOException("cannot write " + target);
		}
		if (reported < 100) {
			progress(1f);
		}
		return target.getAbsolutePath().getBytes("UTF-8");
	}

	private void progress(final float value) {
		if (mProgressListener != null) {
			mMain.post(new Runnable() {
				@Override
				public void run() {
					mProgressListener.onProgress(value);
				}
			});
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			return Response.success(new String(response.data, "UTF-8"), null);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void deliverResponse(String path) {
		if (mListener != null) {
			mListener.onResponse(path);
		}
	}
}
