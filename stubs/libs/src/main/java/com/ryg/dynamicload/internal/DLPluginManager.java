// Stand-in for dynamic-load-apk's DLPluginManager (com.ryg.dynamicload.internal): loads plug-in apk files
// (classes through a URLClassLoader under the host's loader, resources through their own AssetManager).
package com.ryg.dynamicload.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

public class DLPluginManager {

    public static final int START_RESULT_SUCCESS = 0;
    public static final int START_RESULT_NO_PKG = 1;
    public static final int START_RESULT_NO_CLASS = 2;
    public static final int START_RESULT_TYPE_ERROR = 3;

    private static final String TAG = "DLPluginManager";
    private static DLPluginManager sInstance;

    private final Context mContext;
    /** Loaded packages by package name and by file path. */
    private final Map<String, DLPluginPackage> mPackages = new HashMap<String, DLPluginPackage>();

    private DLPluginManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DLPluginManager(context);
        }
        return sInstance;
    }

    /** Loads the plug-in file at dexPath; null when the file is missing or is no plug-in apk. */
    public synchronized DLPluginPackage loadApk(String dexPath) {
        File file = dexPath == null ? null : new File(dexPath);
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            AssetManager assets = AssetManager.class.newInstance();
            int cookie = (Integer) AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, dexPath);
            String packageName = cookie == 0 ? null : readPackageName(assets, cookie);
            if (packageName == null) {
                assets.close();
                return null;
            }
            // The library loads plug-in classes with a DexClassLoader that writes optimized dex to
            // a private directory, while this stub puts a URLClassLoader over the file instead.
            ClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, mContext.getClassLoader());
            Resources host = mContext.getResources();
            Resources resources = new Resources(assets, host.getDisplayMetrics(), host.getConfiguration());
            DLPluginPackage pkg = new DLPluginPackage(packageName, loader, resources);
            mPackages.put(packageName, pkg);
            mPackages.put(dexPath, pkg);
            return pkg;
        } catch (Exception e) {
            Log.w(TAG, "not a plug-in: " + dexPath, e);
            return null;
        }
    }

    /** The package attribute of the apk's (binary) AndroidManifest.xml, or null. */
    private static String readPackageName(AssetManager assets, int cookie) throws Exception {
        XmlResourceParser parser = assets.openXmlResourceParser(cookie, "AndroidManifest.xml");
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "manifest".equals(parser.getName())) {
                    return parser.getAttributeValue(null, "package");
                }
            }
            return null;
        } finally {
            parser.close();
        }
    }

    /** A loaded package, by package name (or by the path it was loaded from). */
    public synchronized DLPluginPackage getPackage(String packageName) {
        return mPackages.get(packageName);
    }

    /** Starts the plug-in's activity class named by the intent. */
    public int startPluginActivity(Context context, DLIntent dlIntent) {
        DLPluginPackage pkg = getPackage(dlIntent.getPluginPackage());
        if (pkg == null) {
            return START_RESULT_NO_PKG;
        }
        Class<?> clazz;
        try {
            clazz = pkg.classLoader.loadClass(dlIntent.getPluginClass());
        } catch (ClassNotFoundException e) {
            return START_RESULT_NO_CLASS;
        }
        // The library accepts only classes that extend its plug-in base activities and then starts
        // its proxy activity, which carries the class name; this stub accepts any Activity and
        // starts the class itself under the host's package.
        if (!Activity.class.isAssignableFrom(clazz)) {
            return START_RESULT_TYPE_ERROR;
        }
        dlIntent.setClassName(context, clazz.getName());
        if (!(context instanceof Activity)) {
            dlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(dlIntent);
        return START_RESULT_SUCCESS;
    }
}
