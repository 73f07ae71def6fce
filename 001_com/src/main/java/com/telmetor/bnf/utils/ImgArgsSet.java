/*
 * Holds two size strings, one step larger and one step smaller.
 */
package com.telmetor.bnf.utils;

/**
 * 某一图片尺寸的相邻尺寸：higher 为大一档，lower 为小一档。
 */
public class ImgArgsSet {

	public String higher;
	public String lower;

	public ImgArgsSet(String higher, String lower) {
		this.higher = higher;
		this.lower = lower;
	}
}
