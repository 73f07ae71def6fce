package com.telmetor.bnf.dl;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.ryg.dynamicload.internal.DLPluginPackage;

/**
 * Base of plug-in views, the View counterpart of DLLayout: built through a public (Context)
 * constructor, then given its plug-in package, whose resources it uses from then on.
 */
public abstract class DLView extends View {

	private DLPluginPackage mPluginPackage;

	public DLView(Context context) {
		this(context, null);
	}

	public DLView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void injectPluginPackage(DLPluginPackage pluginPackage) {
		mPluginPackage = pluginPackage;
	}

	@Override
	public Resources getResources() {
		return mPluginPackage == null ? super.getResources() : mPluginPackage.resources;
	}
}
