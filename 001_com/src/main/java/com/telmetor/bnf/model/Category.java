/*
 * A serializable holder for one category's descriptive fields and a list of detail items of any
 * type.
 */
package com.telmetor.bnf.model;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable{
	
	public String modelCode;
	public String modelName;
	public String modelDesc;
	public String relatedId;
	public String templateType;
	public String launchclass;//启动类名

	public List<Object> dataDetail;

    /**
     * Returns 0 when dataDetail is null, so callers can count items without a null check.
     */
    public int size() {
        return dataDetail == null ? 0 : dataDetail.size();
    }
}
