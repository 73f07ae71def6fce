/*
 * Process-wide static settings filled in at runtime: the device and app parameters sent with
 * requests, plus the key, secret and sign-in app id, which are set together.
 */
package com.dravidor.utils;

/**
 * 请求的公共参数与应用的 key/secret，运行时设置。
 */
public class Constants {
    public static String APP_MOBILETYPE;
    public static String APP_DEVICEID;
    public static String APP_SOURCE;
    public static String APP_VERSION;
    public static String APP_IMEI;
    public static String APP_KEY;
    /** 微信 app id */
    public static String APP_ID;

    /**
     * Private, so it is read only through getPrivateKey; it is null until setAppKeyAndSecret runs.
     */
    private static String APP_SECRET;

    /** 请求签名用的密钥 */
    public static String getPrivateKey() {
        return APP_SECRET;
    }

    public static void setAppKeyAndSecret(String appKey, String appSecret, String wechatAppId) {
        APP_KEY = appKey;
        APP_SECRET = appSecret;
        APP_ID = wechatAppId;
    }
}
