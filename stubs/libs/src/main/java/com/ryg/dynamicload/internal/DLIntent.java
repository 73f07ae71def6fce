// Stand-in for dynamic-load-apk's DLIntent (com.ryg.dynamicload.internal): an Intent naming a plug-in and one of its classes.
package com.ryg.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {

    private String mPluginPackage;
    private String mPluginClass;

    public DLIntent(String pluginPackage, String pluginClass) {
        mPluginPackage = pluginPackage;
        mPluginClass = pluginClass;
    }

    public String getPluginPackage() {
        return mPluginPackage;
    }

    public String getPluginClass() {
        return mPluginClass;
    }
}
