/*
 * Signs a request by hashing its sorted parameters between two copies of a shared key.
 */
package com.telmetor.bnf.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class ApiUtils {

	/**
	 * 请求签名：按参数名排序后拼成 secret + k1 + v1 + k2 + v2 ... + secret，
	 * 取 UTF-8 字节的 MD5，大写十六进制。
	 */
	public static String signRequest(TreeMap<String, String> params, String key) throws NoSuchAlgorithmException {
		// With key K and params {b=2, a=1}, the hashed text is Ka1b2K, because TreeMap iterates
		// its keys in ascending order.
		StringBuilder sb = new StringBuilder(key);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(entry.getKey()).append(entry.getValue());
		}
		sb.append(key);
		byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
		// toHex writes lowercase pairs, and upper-casing turns them into 32 uppercase hex
		// characters.
		return FileMD5Verify.toHex(digest).toUpperCase();
	}
}
