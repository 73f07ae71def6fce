// Stand-in for the WeChat app behind the old WeChat SDK (com.tencent.mm.sdk.openapi): signs in with a fresh
// one-time code answered at <app package>.wxapi.WXEntryActivity, and accepts and logs share requests.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.UUID;

class StandInWXAPI implements IWXAPI {

    private static final String TAG = "WXAPI";
    private static final String EXTRA_TYPE = "wxapi.resp.type";
    private static final String EXTRA_ERRCODE = "wxapi.resp.errcode";
    private static final String EXTRA_TRANSACTION = "wxapi.resp.transaction";
    private static final String EXTRA_OPENID = "wxapi.resp.openid";
    private static final String EXTRA_CODE = "wxapi.resp.code";
    private static final String EXTRA_STATE = "wxapi.resp.state";

    private final Context mContext;
    private String mAppId;

    StandInWXAPI(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        mAppId = appId;
        Log.i(TAG, "registered app " + appId);
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        // This stub always returns true, unlike the SDK, which checks that the WeChat app is
        // installed.
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req instanceof SendAuth.Req) {
            return answerAuth((SendAuth.Req) req);
        }
        if (req instanceof SendMessageToWX.Req) {
            WXMediaMessage msg = ((SendMessageToWX.Req) req).message;
            if (msg == null) {
                return false;
            }
            // This stub only logs the share, whereas the SDK opens WeChat, which later sends a
            // SendMessageToWX.Resp back.
            Log.i(TAG, "share accepted (app " + mAppId + ", scene " + ((SendMessageToWX.Req) req).scene
                    + "): title=" + msg.title + ", description=" + msg.description + ", link=" + link(msg.mediaObject)
                    + ", thumbnail=" + (msg.thumbData == null ? 0 : msg.thumbData.length) + " bytes");
            return true;
        }
        return false;
    }

    private boolean answerAuth(SendAuth.Req req) {
        String pkg = mContext.getPackageName();
        // Here no WeChat screen or user consent is involved: the entry activity starts at once
        // with ERR_OK and a random code.
        Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                .putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_SENDAUTH)
                .putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK)
                .putExtra(EXTRA_TRANSACTION, req.transaction)
                .putExtra(EXTRA_OPENID, req.openId)
                .putExtra(EXTRA_CODE, "wx-" + UUID.randomUUID())
                .putExtra(EXTRA_STATE, req.state);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no " + intent.getComponent().getClassName(), e);
            return false;
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Only this stub's own auth extras are read, so onReq is never called and shares never get
        // an answer.
        if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != ConstantsAPI.COMMAND_SENDAUTH) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        resp.openId = intent.getStringExtra(EXTRA_OPENID);
        resp.code = intent.getStringExtra(EXTRA_CODE);
        resp.state = intent.getStringExtra(EXTRA_STATE);
        handler.onResp(resp);
        return true;
    }

    private static String link(WXMediaMessage.IMediaObject o) {
        if (o instanceof WXWebpageObject) {
            return ((WXWebpageObject) o).webpageUrl;
        } else if (o instanceof WXVideoObject) {
            return ((WXVideoObject) o).videoUrl;
        } else if (o instanceof WXMusicObject) {
            return ((WXMusicObject) o).musicUrl;
        } else if (o instanceof WXImageObject) {
            WXImageObject image = (WXImageObject) o;
            return image.imagePath != null ? image.imagePath
                    : "(image, " + (image.imageData == null ? 0 : image.imageData.length) + " bytes)";
        }
        return null;
    }
}
