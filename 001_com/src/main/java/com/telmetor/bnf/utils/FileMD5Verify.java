/*
 * Reads a file through MD5 and compares the hex digest with an expected value, ignoring case.
 */
package com.telmetor.bnf.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 校验文件的 MD5（十六进制，不区分大小写）。
 */
public class FileMD5Verify {

	public static boolean md5sum(String filePath, String md5) {
		return md5sum(new File(filePath), md5);
	}

	/** 文件不存在或读不了时为 false */
	public static boolean md5sum(File file, String md5) {
		// A null expected value, a missing path or a directory returns false before any file is
		// opened.
		if (md5 == null || !file.isFile())
			return false;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int n;
			// The file is read in 8 KB chunks so it is never fully in memory, and only the n bytes
			// actually read are hashed.
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			// Trimming lets an expected value with surrounding whitespace still match.
			return toHex(digest.digest()).equalsIgnoreCase(md5.trim());
		} catch (IOException | NoSuchAlgorithmException e) {
			Utils.Log("FileMD5Verify", "md5 of " + file + " failed: " + e);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff keeps negative bytes unsigned, so -1 is printed as ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
