/*
 * A serializable holder for the same descriptive fields as Category, without the detail list.
 */
package com.telmetor.bnf.model;

import java.io.Serializable;

public class CategorySimple implements Serializable{
	public String modelCode;
	public String modelName;
	public String modelDesc;
	public String relatedId;
	public String templateType;
	public String launchclass;//启动类名
}
