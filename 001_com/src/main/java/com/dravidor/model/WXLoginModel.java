/*
 * Login response that wraps the member profile in data.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

public class WXLoginModel extends BaseModel {
    public MemberModel data;
}
