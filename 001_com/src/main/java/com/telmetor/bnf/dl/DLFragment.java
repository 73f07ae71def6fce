package com.telmetor.bnf.dl;

import android.support.v4.app.Fragment;

import com.ryg.dynamicload.internal.DLPluginPackage;

/**
 * Base of plug-in fragments: built through a public no-argument constructor, then given its
 * plug-in package, whose classLoader and resources subclasses use.
 */
public abstract class DLFragment extends Fragment {

	private DLPluginPackage mPluginPackage;

	public void injectPlugin(DLPluginPackage pluginPackage) {
		mPluginPackage = pluginPackage;
	}

	public DLPluginPackage getDLPluginPackage() {
		return mPluginPackage;
	}
}
