/*
 * Serializable grid entry that a type code tags as a header, a channel or a placeholder of either.
 * The no-arg constructor leaves type at 0, which matches none of those four codes.
 */
package com.dravidor.model;

import java.io.Serializable;

public class ChannelItem implements Serializable {
	public int res;
	public boolean canClick = false;
	public static final int TYPE_HEADER = 1;
	public static final int TYPE_HEADER_PLACEHOLDER = 2;
	public static final int TYPE_CHANNEL = 3;
	public static final int TYPE_CHANNEL_PLACEHOLDER = 4;
	public int type = 0;
	public PicItem picinfo;
	public String url;
	public String showid;
	public String showName;
	public String showColor;
	public String showDesc;

	public ChannelItem() {
		type = 0;
	}

	public ChannelItem(int type) {
		this.type = type;
	}
}
