/*
 * Checks the server for a newer app version, then tells the user they are current, offers an
 * optional upgrade or insists on a forced one, and downloads the APK through the system
 * DownloadManager. upGrade sends the request, dealUpGrade picks the dialog, downFile enqueues the
 * download, and CompleteReceiver passes a finished download to install. downFile must run before
 * install, since it sets downloadManager and downloadId. Each new download overwrites them, so an
 * instance follows only its latest download.
 */
package com.dravidor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.R;
import com.dravidor.model.Upgrade;
import com.dravidor.model.UpgradeModel;
import com.dravidor.net.CommonDataLoader;
import com.dravidor.net.GewaraJSONRequest;
import com.telmetor.bnf.net.NetStateHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpgradeUtil {
	private DownloadManager downloadManager;
	private long downloadId;
	private File downloadFile;
	private DownloadUtil downloadUtil;
	private CompleteReceiver completeReceiver;

	public static void showTip(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showTip(Context context, int resId) {
		Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Errors are ignored and only a successful, non-null reply reaches dealUpGrade; showToast only
	 * decides whether an up-to-date result is announced.
	 */
	public void upGrade(final Activity context, final boolean showToast) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("tag", "android");
		params.put("method", "com.dravidor.app.upgrade");
		GewaraJSONRequest<UpgradeModel> request = new GewaraJSONRequest<UpgradeModel>(UpgradeModel.class, params,
				new Response.Listener<UpgradeModel>() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(UpgradeModel model) {
						if (model != null && model.success()) {
							dealUpGrade(context, model.data, showToast);
						}
					}

					@Override
					public void onStart() {

					}
				});
		request.setTimeOut(5000);
		CommonDataLoader.getInstance(context).startCacheLoader("", request, true);
	}

	private void dealUpGrade(final Activity activity, final Upgrade upgrade, final boolean showToast) {
		// Level 0 means the local version is equal or newer, 2 means forced (forceUpd "Y" in any
		// case), and 1 means optional. Local 2.3 against server 2.10 compares 3 with 10, so the
		// level is 1 or 2.
		int upgradeLevel = compareVersion(Constants.APP_VERSION, upgrade.curAppVersion) >= 0 ? 0
			: "Y".equalsIgnoreCase(upgrade.forceUpd) ? 2 : 1;
		// A forced upgrade stays forced only on Wi-Fi; on any other connection it is offered as
		// optional.
		if (upgradeLevel == 2 && !NetStateHelper.isWifiConnected(activity)) {
			upgradeLevel = 1;
		}
		if (upgradeLevel == 0) {
			if (showToast)
				showTip(activity, "已经是最新版");
		} else if (upgradeLevel == 2) {
			// There is no decline button. Upgrading downloads without the completion receiver and
			// finishes the activity, and cancelling, for example with Back, broadcasts APP_CLOSE.
			new AlertDialog.Builder(activity, R.style.AlertDialog).setMessage(upgrade.updDesc)
					.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							downFile(upgrade, activity, false);
							activity.finish();
						}
					}).show().setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							activity.sendBroadcast(new Intent(APP_CLOSE));
						}
					});
		} else if (upgradeLevel == 1) {
			new AlertDialog.Builder(activity, R.style.AlertDialog).setMessage(upgrade.updDesc)
					.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("立即升级", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only this path registers the receiver, so only it installs
							// automatically when the download ends.
							downFile(upgrade, activity, true);
						}
					}).show();
		}
	}

	/** Compares dotted versions part by part as numbers, so 1.10.0 is newer than 1.9.0. */
	private static int compareVersion(String a, String b) {
		// Non-digits are dropped, and the leading "0" makes an empty part parse as 0. A missing
		// part also counts as 0, so "1.0" equals "1".
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0)
					- (i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	public static final String APP_CLOSE = "APP_CLOSE";

	/**
	 * Completion broadcasts arrive for every download, so only the stored id counts. Success goes
	 * to install, which unregisters this receiver, and any other status unregisters it here.
	 */
	class CompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (id == downloadId) {
				int status = downloadUtil.getStatusById(downloadId);
				if (status == DownloadManager.STATUS_SUCCESSFUL) {
					install(context);
				} else {
					context.unregisterReceiver(this);
				}
			}
		}

	}

	/**
	 * The new-task flag lets a non-activity context, such as the receiver's, start the installer.
	 * Any exception ends in a toast pointing the user to the download notification.
	 */
	public void install(final Context context) {
		try {
			if (completeReceiver != null)
				context.unregisterReceiver(completeReceiver);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			showTip(context, "自动安装失败, 请点击<通知栏>项目进行安装");
		}
	}

	/**
	 * The file is saved under qianzu/download when external storage exists, and otherwise in the
	 * app's files directory. For example, server version 3.2 gives GewaraMovieV3.2.apk.
	 */
	void downFile(final Upgrade upgrade, final Context context, final boolean registerBroadcast) {
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		downloadUtil = new DownloadUtil(downloadManager);
		completeReceiver = new CompleteReceiver();
		File dir = Environment.getExternalStorageDirectory();
		if (dir.exists()) {
			downloadFile = new File(dir + "/qianzu/download", "GewaraMovieV" + upgrade.curAppVersion + ".apk");
		} else {
			downloadFile = new File(context.getFilesDir(), "GewaraMovieV" + upgrade.curAppVersion + ".apk");
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(upgrade.url));
		request.setDestinationUri(Uri.fromFile(downloadFile));
		request.setTitle(context.getString(R.string.app_name));
		request.setDescription(context.getString(R.string.downloading));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setVisibleInDownloadsUi(false);

		downloadId = downloadManager.enqueue(request);
		// Registered on the application context, so the receiver is not tied to the activity.
		if (registerBroadcast)
			context.getApplicationContext().registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
}
