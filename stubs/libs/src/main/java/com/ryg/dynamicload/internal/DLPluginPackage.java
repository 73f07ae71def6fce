// Stand-in for dynamic-load-apk's DLPluginPackage (com.ryg.dynamicload.internal): one loaded plug-in file.
package com.ryg.dynamicload.internal;

import android.content.res.Resources;

public class DLPluginPackage {

    public String packageName;
    public ClassLoader classLoader;
    public Resources resources;

    public DLPluginPackage(String packageName, ClassLoader classLoader, Resources resources) {
        this.packageName = packageName;
        this.classLoader = classLoader;
        this.resources = resources;
    }
}
