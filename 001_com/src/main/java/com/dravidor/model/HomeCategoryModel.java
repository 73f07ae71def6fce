/*
 * Module templates for the home and person pages; size counts the categories and treats a missing
 * list as empty.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;
import com.telmetor.bnf.model.Category;

import java.util.List;

/**
 * 首页/人物页的模块模板 (com.dravidor.app.template.data)。
 */
public class HomeCategoryModel extends BaseModel {
    public List<Category> data;

    public int size() {
        return data == null ? 0 : data.size();
    }
}
