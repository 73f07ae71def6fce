/*
 * Response holding the category list page's entries, one CategoryImp each.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.List;

/**
 * 分类列表页数据 (com.dravidor.app.model.data)。
 */
public class CategoryListModel extends BaseModel {
    public List<CategoryImp> data;
}
