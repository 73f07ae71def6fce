// Stand-in for AndFix's PatchManager (com.alipay.euler.andfix.patch): keeps .apatch files in the app's files
// folder (dropped when the app version changes) and lists them on load; it cannot rewrite methods, so it applies nothing.
package com.alipay.euler.andfix.patch;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PatchManager {

    private static final String TAG = "PatchManager";
    private final Context mContext;
    private final File mPatchDir;

    public PatchManager(Context context) {
        mContext = context;
        mPatchDir = new File(context.getFilesDir(), "apatch");
    }

    /** Drops the kept patches when appVersion differs from the one they were added under. */
    public void init(String appVersion) {
        SharedPreferences sp = mContext.getSharedPreferences("_andfix_", Context.MODE_PRIVATE);
        if (!String.valueOf(appVersion).equals(sp.getString("version", null))) {
            File[] files = mPatchDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            sp.edit().putString("version", String.valueOf(appVersion)).apply();
        }
        mPatchDir.mkdirs();
    }

    public void loadPatch() {
        File[] files = mPatchDir.listFiles();
        if (files != null) {
            for (File f : files) {
                Log.i(TAG, "patch kept, not applied: " + f.getName());
            }
        }
    }

    /** Copies the patch file in; a missing or unreadable file throws IOException. */
    public void addPatch(String path) throws IOException {
        File src = new File(path);
        if (!src.isFile()) {
            throw new FileNotFoundException(path);
        }
        mPatchDir.mkdirs();
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(new File(mPatchDir, src.getName()));
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        Log.i(TAG, "patch added, not applied: " + src.getName());
    }
}
