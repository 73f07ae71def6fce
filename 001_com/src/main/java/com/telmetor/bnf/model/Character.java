package com.telmetor.bnf.model;

import java.io.Serializable;

public class Character implements Serializable{

	/**
	 * Key names are spelled exactly like the matching fields below.
	 */
	public static final String RELATED_ID = "relatedId";
	public static final String ACTOR_NAME = "actorName";//名称
	public static final String ACTOR_PIC = "actorPic";//图片
	public static final String PRAISE_COUNT = "praiseCount";//点赞数

	public String relatedId;//关联ID
	public String actorName;//名称
	public String actorDesc;//描述
	public String actorPic;//图片
	public String period;//播出时段 00:00-06:00	
	public int  praiseCount;//点赞数
	public String praised;//是否点赞 Y|N
	public String isNotClick;//是否可点击 Y | N
	
	/**
	 * Only "Y", in any case, blocks clicks. Null or any other value counts as clickable.
	 */
	public boolean canClick(){
		return !"Y".equalsIgnoreCase(isNotClick);
	}
}
