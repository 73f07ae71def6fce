/*
 * Serializable holder for one share: text, a link, an optional image as a bitmap or file path, a
 * music data URL, the target channel and the kind of message ShareUtil builds from it.
 */
package com.dravidor.share;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ShareModule implements Serializable{
	/**
	 * Holds one of the TYPE_ constants below; if left unchanged, the share is sent as a webpage.
	 */
	public int WeiXinTpye = TYPE_WEBPAGE;
	public String title;									//消息标题
	public String content;									//消息内容
	public String imagePath;								//图片路径
	public String shareUrl;									//网页路径/图片路径（图片路径在本地时要加上“file://”，例如：”file:///sdcard/test.jpg“）
	public ShareType mShareChannel;
	public transient Bitmap imgBm;									//图片
    public String musicDataUrl;								//音乐数据路径
    public static final int TYPE_IMG = 1;					//图片
    public static final int TYPE_WEBPAGE = 2;				//网页
    public static final int TYPE_VIDEO = 3;             	//视频
    public static final int TYPE_MUSIC = 4;             	//音乐
	
	public ShareModule(){
		
	}
	
	public ShareModule(String title,String content,String shareUrl){
		this.title = title;
		this.content = content;
		this.shareUrl = shareUrl;
	}
}
