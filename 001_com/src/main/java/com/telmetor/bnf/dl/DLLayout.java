/*
 * A FrameLayout base for views whose resources can come from a DLPluginPackage. After
 * construction, injectPluginPackage stores the package and then calls the subclass's initViews.
 * From that point getResources and the inflate helper resolve resources and layouts from the
 * plugin. Before injection, getResources falls back to the host context's resources. Subclasses
 * implement initViews and fillData, and they use the protected host click listener set from
 * outside.
 */
package com.telmetor.bnf.dl;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telmetor.bnf.OnHostClickListener;
import com.ryg.dynamicload.internal.DLPluginPackage;

public abstract class DLLayout extends FrameLayout implements IPositionListener{
	
	protected Context context;

	private DLPluginPackage mPluginPackage;
	
	public DLLayout(Context context) {
		this(context, null);
	}

	public DLLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DLLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public abstract void initViews();
	public abstract void fillData(Object data);
	
	public void setTheme(int theme){}

	
	/**
	 * The package is stored before initViews runs, so any resource lookup or inflate call inside
	 * initViews already sees the plugin's resources.
	 */
	public void injectPluginPackage(DLPluginPackage pluginPackage) {
		mPluginPackage = pluginPackage;
		initViews();
	}

	// Resources come from the plugin package once one is injected
	@Override
	public Resources getResources() {
		return mPluginPackage == null ? super.getResources() : mPluginPackage.resources;
	}

	public DLPluginPackage getDLPluginPackage() {
		return mPluginPackage;
	}
	

			
	protected OnHostClickListener mHostClickListener;

	public void setOnHostClickListener(OnHostClickListener listener){
		mHostClickListener = listener;
	}
	
	/**
	 * The layout parser comes from getResources() and not from the inflater's own context, so the
	 * layout id is looked up in the plugin package once one is injected.
	 */
	public View inflate(LayoutInflater inflater, int resource, ViewGroup parent, boolean attachToRoot) {
		XmlResourceParser parser = getResources().getLayout(resource);
		try{
			return inflater.inflate(parser, parent, attachToRoot);
		} finally {
			// Closing in finally releases the parser even when inflation throws.
			parser.close();
		}
	}

}
