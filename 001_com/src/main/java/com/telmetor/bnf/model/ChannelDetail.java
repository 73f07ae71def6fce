package com.telmetor.bnf.model;

import java.io.Serializable;

/**
 * Plain serializable holder. Duration is in seconds; the other values stay as strings.
 */
public class ChannelDetail implements Serializable{

	public String videoid;//影片ID
	public String videoDesc;//影片描述
	public String videoTitle;//影片标题
	public String videono;//影片编号
	public String playTimestamp;//采播开始时间
	public String showid;//节目id
	public int duration;//影片时长（s）
}
