/*
 * Plugin module list response; size returns 0 when data is null, so callers need no null check.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.List;

/**
 * 插件模块列表 (com.dravidor.app.module.android.list)。
 */
public class ModuleData extends BaseModel {
    public List<ModuleItem> data;

    public int size() {
        return data == null ? 0 : data.size();
    }
}
