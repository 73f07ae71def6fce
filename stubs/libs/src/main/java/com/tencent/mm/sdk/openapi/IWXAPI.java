// Stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi): the app's handle on the WeChat service.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Sign-in requests are answered at the app's wxapi.WXEntryActivity; share requests are accepted. */
    boolean sendReq(BaseReq req);

    /** Hands the answer carried by an intent from sendReq to the handler; false if the intent carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
