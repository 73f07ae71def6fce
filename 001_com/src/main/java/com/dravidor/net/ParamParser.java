/*
 * Completes a request's parameter map with common client fields, removes keys whose value is null,
 * and signs the remaining pairs in key order with the private key. sign and signmethod are added
 * after signing, so they are not part of what was signed.
 */
package com.dravidor.net;

import android.os.Build;

import com.dravidor.utils.Constants;
import com.dravidor.utils.UserUtil;
import com.telmetor.bnf.utils.ApiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/***
 * 参数处理类
 */
public class ParamParser {
	/***
	 * 补上公共参数
	 * @param paraMaps
	 * @return
	 */
	private static HashMap<String,String> getParaMaps(HashMap<String,String> paraMaps){
		// These four are overwritten on every call; the fields below are filled only when the
		// caller has not supplied the key.
		paraMaps.put("appSource", Constants.APP_SOURCE);
		paraMaps.put("osType", "ANDROID");
		paraMaps.put("osVersion", Build.VERSION.RELEASE);
		paraMaps.put("v", "1");
		if (!paraMaps.containsKey("appVersion")) {
			paraMaps.put("appVersion", Constants.APP_VERSION);
		}
		if (!paraMaps.containsKey("deviceid")) {
			paraMaps.put("deviceid", Constants.APP_DEVICEID);
		}
		if (!paraMaps.containsKey("mobileType")) {
			paraMaps.put("mobileType", Constants.APP_MOBILETYPE);
		}
		if (!paraMaps.containsKey("imei")) {
			paraMaps.put("imei", Constants.APP_IMEI);
		}
		// A key present with a null value counts as supplied: memberId=null skips the default here
		// and is then removed below, so the request carries no memberId at all.
		if(!paraMaps.containsKey("memberId")){
			paraMaps.put("memberId", UserUtil.getMemberId());
		}
		if(!paraMaps.containsKey("memberToken")){
			paraMaps.put("memberToken", UserUtil.getMemberEncode());
		}
		
		if (!paraMaps.containsKey("appkey")) {
			paraMaps.put("appkey", Constants.APP_KEY);
		}
		return paraMaps;
	}
	
	public static HashMap<String,String> ParserParamsAPI(HashMap<String,String> paraMaps) {
		paraMaps = getParaMaps(paraMaps);
		
		TreeMap<String, String> treeParams = new TreeMap<String, String>();
		List<String> sortList = new ArrayList<String>();
		List<String> tempList = new ArrayList<String>();
		// Null-valued keys are collected first and removed after the loop, because removing them
		// while iterating over entrySet would throw ConcurrentModificationException.
		for (Map.Entry<String, String> entry : paraMaps.entrySet()) {
			if (entry.getValue() == null) {
				tempList.add(entry.getKey());
			}
			sortList.add(entry.getKey());
		}
		
		int length = tempList.size();
		for (int i = 0; i < length; i++) {
			paraMaps.remove(tempList.get(i));
			sortList.remove(tempList.get(i));
		}
		
		Collections.sort(sortList);
		
		int length2 = sortList.size();
		for (int i = 0; i < length2; i++) {
			treeParams.put(sortList.get(i), paraMaps.get(sortList.get(i)));
		}
		
		String sign = "";
		try {
			// If signing throws, the exception is swallowed and sign keeps its initial value.
			sign = ApiUtils.signRequest(treeParams, Constants.getPrivateKey());
		} catch (Exception e) {

		}
		paraMaps.put("sign", sign);
		paraMaps.put("signmethod", "MD5");
		return paraMaps;
	}
	
}
