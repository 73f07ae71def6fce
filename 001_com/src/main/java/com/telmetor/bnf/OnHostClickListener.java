/*
 * Callbacks through which items hand clicks to a host, which opens a video, a category list, a web
 * page or a character, and reports named events; the ITEM_ constants are shared string keys.
 */
package com.telmetor.bnf;

import com.telmetor.bnf.model.CategorySimple;
import com.telmetor.bnf.model.ChannelDetail;

public interface OnHostClickListener {
    
    public static final String ITEM_CLAZZ    = "ITEM_CLAZZ";
    public static final String ITEM_TYPE     = "ITEM_TYPE";
    public static final String ITEM_CHANNEL  = "ITEM_CHANNEL";
    
    public void onClickToVideo(ChannelDetail message);
    
    public void onClickToList(CategorySimple category);

    public void onClickToWap(String url, String title);

    public void onClickToCharacter(com.telmetor.bnf.model.Character character);

    public void reportUmengEvent(String key, String label);
}
