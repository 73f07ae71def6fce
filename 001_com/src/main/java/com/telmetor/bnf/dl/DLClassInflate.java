package com.telmetor.bnf.dl;

/**
 * Implemented by a plug-in's launch class (built through a public (Context) constructor): it
 * names the plug-in's DLLayout classes, the widget (header) layout and the list item layout.
 */
public interface DLClassInflate {

	String getWidgetClass();

	String getListItemClass();
}
