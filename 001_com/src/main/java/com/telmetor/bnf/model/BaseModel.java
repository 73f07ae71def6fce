/*
 * Fields common to every API reply. success() compares with CODE_SUCCESS, so a null code counts as
 * a failure.
 */
package com.telmetor.bnf.model;

import java.io.Serializable;

/**
 * 接口返回的公共部分：code 为 "0000" 表示成功，errormsg 为错误说明。
 */
public class BaseModel implements Serializable {

	public static final String CODE_SUCCESS = "0000";

	public String code;
	public String errormsg;

	public boolean success() {
		return CODE_SUCCESS.equals(code);
	}
}
