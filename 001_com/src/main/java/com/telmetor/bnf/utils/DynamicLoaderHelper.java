/*
 * Builds objects from classes inside loaded plugin packages by reflection, and starts plugin
 * activities through the DLPluginManager singleton. Each loader comes in two forms: one looks the
 * package up in the manager by plugin file, the other takes a DLPluginPackage the caller already
 * holds. Both load the named class through that package's class loader and construct it, and
 * layouts, views and fragments then receive the package. Any exception in these steps is printed
 * and the loader returns null, so callers must check for null. Fragment classes need a public
 * no-argument constructor; the other kinds need a public constructor taking one Context.
 */
package com.telmetor.bnf.utils;

import android.content.Context;

import com.telmetor.bnf.dl.DLClassInflate;
import com.telmetor.bnf.dl.DLFragment;
import com.telmetor.bnf.dl.DLLayout;
import com.telmetor.bnf.dl.DLView;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;

import java.lang.reflect.Constructor;

public class DynamicLoaderHelper {
	
    /**
     * Unlike the loaders, this catches nothing, so an exception from the manager reaches the
     * caller.
     */
    public static void launchTargetPlugin(Context context, String pluginFile, String pluginPackage) {
    	DLPluginManager pluginManager = DLPluginManager.getInstance(context);
        pluginManager.startPluginActivity(context, new DLIntent(pluginFile, pluginPackage));
    }
    
	public static DLLayout loadTargetLayout(Context context, String pluginFile, String pluginPackage) {
		DLLayout view = null;
		try {
			DLPluginManager pluginManager = DLPluginManager.getInstance(context);
			// A null package here makes the classLoader access below throw, and the catch turns
			// that into a null result.
			DLPluginPackage pluginPackageObj = pluginManager.getPackage(pluginFile);
			// getConstructor finds only a public constructor with exactly one Context parameter;
			// any other shape throws NoSuchMethodException, which is caught.
			Constructor<?> constructor = pluginPackageObj.classLoader.loadClass(pluginPackage)
					.getConstructor(Context.class);
			// A class that is not a DLLayout fails this cast with ClassCastException, so a wrong
			// class name and a wrong type both end as null.
			view = (DLLayout) constructor.newInstance(context);
			// The package is handed over only after construction, so the constructor runs before
			// the object holds its package.
			view.injectPluginPackage(pluginPackageObj);
		} catch (Exception e) {
			e.printStackTrace();
			view = null;
		}
		return view;
	}
	
	/**
	 * Skips the manager lookup; pluginPackageObj must be non-null or the result is null.
	 */
	public static DLLayout loadTargetLayout(Context context, DLPluginPackage pluginPackageObj, String pluginPackage) {
		DLLayout view = null;
		try {
			Constructor<?> constructor = pluginPackageObj.classLoader.loadClass(pluginPackage)
					.getConstructor(Context.class);
			view = (DLLayout) constructor.newInstance(context);
			view.injectPluginPackage(pluginPackageObj);
		} catch (Exception e) {
			e.printStackTrace();
			view = null;
		}
		return view;
	}
	
    /**
     * Unlike the layout and view loaders, no package is injected, so the created object gets only
     * the Context.
     */
    public static DLClassInflate loadTargetClass(Context context, String pluginFile, String pluginPackage) {
    	DLClassInflate view = null;
		try {
			DLPluginManager pluginManager = DLPluginManager.getInstance(context);
			DLPluginPackage pluginPackageObj = pluginManager.getPackage(pluginFile);
			Constructor<?> constructor = pluginPackageObj.classLoader.loadClass(pluginPackage)
					.getConstructor(Context.class);
			view = (DLClassInflate) constructor.newInstance(context);
		} catch (Exception e) {
			e.printStackTrace();
			view = null;
		}
		return view;
    }
    
    public static DLClassInflate loadTargetClass(Context context, DLPluginPackage pluginPackageObj, String pluginPackage) {
    	DLClassInflate view = null;
		try {
			Constructor<?> constructor = pluginPackageObj.classLoader.loadClass(pluginPackage)
					.getConstructor(Context.class);
			view = (DLClassInflate) constructor.newInstance(context);
		} catch (Exception e) {
			e.printStackTrace();
			view = null;
		}
		return view;
    }
    
    public static DLView loadTargetView(Context context, String pluginFile, String pluginPackage) {
		DLView view = null;
		try {
			DLPluginManager pluginManager = DLPluginManager.getInstance(context);
			DLPluginPackage pluginPackageObj = pluginManager.getPackage(pluginFile);
			Constructor<?> constructor = pluginPackageObj.classLoader.loadClass(pluginPackage)
					.getConstructor(Context.class);
			view = (DLView) constructor.newInstance(context);
			view.injectPluginPackage(pluginPackageObj);
		} catch (Exception e) {
			e.printStackTrace();
			view = null;
		}
		return view;
    }
    
    public static DLView loadTargetView(Context context, DLPluginPackage pluginPackageObj, String pluginPackage) {
		DLView view = null;
		try {
			Constructor<?> constructor = pluginPackageObj.classLoader.loadClass(pluginPackage)
					.getConstructor(Context.class);
			view = (DLView) constructor.newInstance(context);
			view.injectPluginPackage(pluginPackageObj);
		} catch (Exception e) {
			e.printStackTrace();
			view = null;
		}
		return view;
    }
    
	/**
	 * Fragments are built with the no-argument constructor and get no Context here; the package
	 * arrives through injectPlugin, not injectPluginPackage.
	 */
	public static DLFragment loadTargetFragment(Context context, String pluginFile, String pluginPackage){

		DLFragment view = null;
		try {
			DLPluginManager pluginManager = DLPluginManager.getInstance(context);
			DLPluginPackage pluginPackageObj = pluginManager.getPackage(pluginFile);
			Constructor<?> constructor = pluginPackageObj.classLoader.loadClass(pluginPackage).getConstructor();
			view = (DLFragment) constructor.newInstance();
			view.injectPlugin(pluginPackageObj);
		} catch (Exception e) {
			e.printStackTrace();
			view = null;
		}
		return view;
	}
    
	/**
	 * Takes no Context at all, since fragment construction never uses one.
	 */
	public static DLFragment loadTargetFragment(DLPluginPackage pluginPackageObj, String pluginPackage){

		DLFragment view = null;
		try {
			Constructor<?> constructor = pluginPackageObj.classLoader.loadClass(pluginPackage).getConstructor();
			view = (DLFragment) constructor.newInstance();
			view.injectPlugin(pluginPackageObj);
		} catch (Exception e) {
			e.printStackTrace();
			view = null;
		}
		return view;
	}

}
