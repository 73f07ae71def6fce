/*
 * Response wrapping a single Upgrade record in data.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

/**
 * 版本升级信息 (com.dravidor.app.upgrade)。
 */
public class UpgradeModel extends BaseModel {
    public Upgrade data;
}
