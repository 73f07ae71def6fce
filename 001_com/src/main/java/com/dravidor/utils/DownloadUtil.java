package com.dravidor.utils;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * Reads the state of the DownloadManager's downloads.
 */
public class DownloadUtil {

	private DownloadManager downloadManager;

	public DownloadUtil(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	/**
	 * The download's DownloadManager.STATUS_* value, or -1 when the manager has no such download.
	 */
	public int getStatusById(long downloadId) {
		Cursor c = null;
		try {
			c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
			if (c != null && c.moveToFirst()) {
				return c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return -1;
	}
}
