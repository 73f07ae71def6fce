/*
 * Keeps the logged-in member and the app's basic share and link data in static fields for the
 * whole process. It mirrors both into the ACache disk cache under fixed keys so restoreIntance can
 * reload them. A null member means logged out, and the string getters then return empty strings.
 * wxLoginRequest asks the installed WeChat app for authorization, and doWechatLogin sends a code
 * to the server's WeChat login method and hands the reply to the caller's listener.
 */
package com.dravidor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.cache.ACache;
import com.dravidor.model.AppShare;
import com.dravidor.model.MemberModel;
import com.dravidor.model.ThemeModel;
import com.dravidor.model.WXLoginModel;
import com.dravidor.net.CommonDataLoader;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.views.ForceLoginDialog;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class UserUtil {
	private static MemberModel memberModel;
	private static final String FEED_MEMBER = "FEED_MEMBER";
	public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";

	public static boolean isUserLogin() {
		return null != memberModel;
	}

	public static MemberModel getMember() {
		return memberModel;
	}

	public static String getMemberId() {
		return memberModel == null ? "" : memberModel.memberId;
	}

	public static String getUserHead() {
		return memberModel == null ? "" : memberModel.headPic;
	}

	public static String getUserName() {
		return memberModel == null ? "" : memberModel.nickname;
	}

	public static String getMemberEncode() {
		return memberModel == null ? "" : memberModel.memberToken;
	}

	/**
	 * Persists whatever member is already in memory; with none, the cache is left as it is.
	 */
	public static void saveInstance(Context context) {
		if (memberModel != null)
			ACache.get(context).put(FEED_MEMBER, memberModel);
	}

	/**
	 * Sets and persists the member; a null argument is ignored and does not log anyone out.
	 */
	public static void saveInstance(Context context, MemberModel memberModel) {
		if (memberModel != null) {
			UserUtil.memberModel = memberModel;
			ACache.get(context).put(FEED_MEMBER, UserUtil.memberModel);
		}
	}

	/**
	 * A missing or wrongly typed entry leaves the in-memory member unchanged, and the share
	 * details are restored either way.
	 */
	public static void restoreIntance(Context context) {
		ACache.CacheFeed cacheFeed = ACache.get(context).getAsObject(FEED_MEMBER);
		if (cacheFeed != null && cacheFeed.object != null) {
			if (cacheFeed.object instanceof MemberModel) {
				memberModel = (MemberModel) cacheFeed.object;
			}
		}
		restoreBasicShareDetails(context);
	}

	/**
	 * Removes only the member entry, so cached share details survive.
	 */
	public static void logout(Context context) {
		memberModel = null;
		ACache.get(context).remove(FEED_MEMBER);
	}

	/**
	 * Wipes every cache entry, share details included, but mBasicData stays in memory.
	 */
	public static void clearData(Context context) {
		memberModel = null;
		ACache.get(context).clear();
	}
	
	public static void wxLoginRequest(Context context) {
		// 获取应用信息，包括是否开启
		try {
			// A disabled WeChat stops here. A missing one only logs the exception, and the
			// isWXAppInstalled check below then shows the same toast.
			if (!context.getPackageManager().getPackageInfo("com.tencent.mm", 0).applicationInfo.enabled) {
				Utils.showToast(context, "您未安装最新版微信！");
				return;
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "none";
		req.openId = Constants.APP_ID;
		IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.APP_ID, false);
		api.registerApp(Constants.APP_ID);
		if (api.isWXAppInstalled()) {
			// 如果安装了微信APP，发送授权请求给微信
			api.sendReq(req);
		} else {
			Utils.showToast(context, "您未安装最新版微信！");
		}
	}

	/**
	 * Stores nothing; keeping anything from the reply is left to the listener.
	 */
	public static void doWechatLogin(Context context, String code, Response.Listener<WXLoginModel> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		params.put("method", "com.dravidor.ucenter.weixin.login");
		GewaraJSONRequest<WXLoginModel> request = new GewaraJSONRequest<WXLoginModel>(WXLoginModel.class, params, listener);
		CommonDataLoader.getInstance(context).startCacheLoader("", request, true);
	}

	public static void showLoginDialog(Activity activity) {
		ForceLoginDialog dialog = new ForceLoginDialog(activity);
		dialog.show();
	}

	private static final String BASIC_SHARE_DETAIL = "BASIC_SHARE_DETAIL";
	private static ThemeModel mBasicData;

	/**
	 * details must not be null, as getAppShare is called on it. When a share picture URL is set,
	 * the image is requested, but the listener drops the bitmap.
	 */
	public static void saveBasicShareDetails(Context context, ThemeModel details) {
		mBasicData = details;
		ACache.get(context).put(BASIC_SHARE_DETAIL, details);
		AppShare share = details.getAppShare();
		if (share != null && StringUtils.isNotBlank(share.picurl)) {
			CommonDataLoader.getInstance(context).startImageRequestWithoutSize(share.picurl, new BitmapListener() {
				@Override
				public void onResponse(Bitmap bitmap) {

				}
			});
		}
	}

	private static void restoreBasicShareDetails(Context context) {
		ACache.CacheFeed cacheFeed = ACache.get(context).getAsObject(BASIC_SHARE_DETAIL);
		if (cacheFeed != null && cacheFeed.object != null) {
			if (cacheFeed.object instanceof ThemeModel) {
				mBasicData = (ThemeModel) cacheFeed.object;
			}
		}
	}

	public static String getFeedBackUrl() {
		return mBasicData != null ? mBasicData.getFeedBackUrl() : "";
	}

	public static String getAboutMeUrl() {
		return mBasicData != null ? mBasicData.getAboutMeUrl() : "";
	}

	/**
	 * Unlike the URL getters, this returns null when no details are loaded.
	 */
	public static AppShare getAppShare() {
		return mBasicData != null ? mBasicData.getAppShare() : null;
	}
}
