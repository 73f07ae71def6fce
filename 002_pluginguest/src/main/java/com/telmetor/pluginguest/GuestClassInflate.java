package com.telmetor.pluginguest;

import android.content.Context;

import com.telmetor.bnf.dl.DLClassInflate;

/**
 * 嘉宾插件的入口类 (the launchclass the server sends): names the plug-in's layouts to the host.
 * The home and actor pages show the widget, the category list shows the list items.
 */
public class GuestClassInflate implements DLClassInflate {

	public GuestClassInflate(Context context) {
	}

	@Override
	public String getWidgetClass() {
		return WidgetGuest.class.getName();
	}

	@Override
	public String getListItemClass() {
		return CharacterItem.class.getName();
	}
}
