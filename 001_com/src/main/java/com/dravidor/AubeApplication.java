/*
 * Runs once per process at startup and stores the application context in a static field. The real
 * setup happens only in the main process, whose name equals the package name. There it creates
 * working directories on external storage, or under /flash as a fallback, and fills the shared
 * Constants fields with device and version data. It then restores the user state, turns off
 * analytics debug mode, lets debug builds point the API router at a path saved in preferences, and
 * prints the device ABIs. The patch loader reads Constants.APP_VERSION, so it depends on
 * initAppArgs having run first.
 */
package com.dravidor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.alipay.euler.andfix.patch.PatchManager;
import com.dravidor.net.OpenApi;
import com.dravidor.utils.Constants;
import com.dravidor.utils.UserUtil;
import com.telmetor.bnf.utils.AppUtil;
import com.telmetor.bnf.utils.Constant;
import com.telmetor.bnf.utils.SharedPrefUtil;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.umeng.analytics.MobclickAgent;

public class AubeApplication extends Application {
	private static final String TAG = "AubeApplication";
	// 应用上下文

	public static Context appContext;

	private PatchManager mPatchManager;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;

		String mainProcess = getApplicationInfo().packageName;
		// Returns null if no running process has this pid; equals is then false and all setup
		// below is skipped.
		String curProcess = getCurProcessName(getApplicationContext());
		// A secondary process, for example "pkg:push" where the package is "pkg", fails this check
		// and does no directory, constants or analytics setup.
		if (mainProcess.equals(curProcess)) {
			// 如果不是主进程则不需要初始化
			init();
			// Must run before anything that reads Constants.APP_VERSION, such as the patch loader.
			initAppArgs();
			UserUtil.restoreIntance(this);
			MobclickAgent.setDebugMode(false);
			
			//若为开发模式,优先用开发环境接口
			if(Constant.DEBUG) {
				String apiPath = SharedPrefUtil.getInstance(this).getString("API_PATH");
				// A blank or missing stored path keeps the router unchanged.
				if(StringUtils.isNotBlank(apiPath))
					OpenApi.setRouter(apiPath);
			}
			chechArch();
		}
	}
	private void chechArch() {
		ArrayList<String> archs = new ArrayList<String>();
		// Before API 21 only the single primary ABI is available; SUPPORTED_ABIS lists every ABI
		// the device runs, most preferred first.
		if (Build.VERSION.SDK_INT < 21) {
			archs.add(Build.CPU_ABI); // deprecated
		} else {
			for (String arch : Build.SUPPORTED_ABIS) { // new
				archs.add(arch);
			}
		}

		for (String arch : archs) {
			System.out.println("------"+arch);
		}
	}
	
	private void hotfixLoader() {
		mPatchManager = new PatchManager(this);
		// Keyed on the app version; this reads the value that initAppArgs filled in.
		mPatchManager.init(Constants.APP_VERSION);// current version
		Utils.Log(TAG, "inited.");
		// load patch
		mPatchManager.loadPatch();
		Utils.Log(TAG, "apatch loaded.");
		// add patch at runtime
		try {
			// .apatch file path
			String patchFileString = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/qianzu/fix.apatch";
			// An IOException here is printed and ignored, so patches already loaded by loadPatch
			// stay in effect.
			mPatchManager.addPatch(patchFileString);
			Utils.Log(TAG, "apatch added.");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;

	}

	/**
	 * Finds the process with this pid and returns its name only if the label lookup succeeds. The
	 * lookup treats the process name as a package name, so "pkg:push" throws
	 * NameNotFoundException, which is printed, and the method returns null.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid != pID) {
					continue;
				}
				pm.getApplicationLabel(pm
						.getApplicationInfo(info.processName,
								PackageManager.GET_META_DATA));
				processName = info.processName;
				return processName;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return processName;
	}

	private void init() {
		// Directories go under external storage when it is mounted; otherwise under /flash if that
		// path exists.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 当SDCard中时
			File sdRoot = Environment.getExternalStorageDirectory();

			if (sdRoot.exists()) {

				File qz = new File(sdRoot + "/qianzu");
				if (!qz.exists()) {
					// The return value of mkdirs is ignored, so a failed create goes unnoticed
					// here; mkdirs also creates missing parents.
					qz.mkdirs();
				}
				File images = new File(sdRoot + "/qianzu/images");
				if (!images.exists()) {
					images.mkdirs();
				}
				File download = new File(sdRoot + "/qianzu/download");
				if (!download.exists()) {
					download.mkdirs();
				}

				File cache = new File(sdRoot + "/qianzu/cache");
				if (!cache.exists()) {
					cache.mkdirs();
				}

				File temp = new File(sdRoot + "/qianzu/temp");
				if (!temp.exists()) {
					temp.mkdirs();
				}

			} else {
				Utils.Log(TAG, "sdcard not use!");
			}

		} else {
			File sdRoot = new File("/flash");
			if (sdRoot.exists()) {

				File qz = new File(sdRoot + "/qianzu");
				if (!qz.exists()) {
					qz.mkdirs();
				}
				File images = new File(sdRoot + "/qianzu/images");
				if (!images.exists()) {
					images.mkdirs();
				}
				File download = new File(sdRoot + "/qianzu/download");
				if (!download.exists()) {
					download.mkdirs();
				}

				File cache = new File(sdRoot + "/qianzu/cache");
				if (!cache.exists()) {
					cache.mkdirs();
				}

				File temp = new File(sdRoot + "/qianzu/temp");
				if (!temp.exists()) {
					temp.mkdirs();
				}

			} else {
				Utils.Log(TAG, "/false not use!");
			}
		}
	}

	private void initAppArgs() {
		// All fields share one try block, so an exception stops the remaining assignments; a
		// failure in getDeviceId leaves SOURCE, VERSION and IMEI unset.
		try {
			Constants.APP_MOBILETYPE = android.os.Build.MODEL;
			Constants.APP_DEVICEID = AppUtil.getDeviceId(this);
			Constants.APP_SOURCE = AppUtil.getMetaData(this);
			Constants.APP_VERSION = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		    Constants.APP_IMEI = AppUtil.getIMEI(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
