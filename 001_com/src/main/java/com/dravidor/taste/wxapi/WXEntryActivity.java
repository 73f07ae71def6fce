package com.dravidor.taste.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravidor.utils.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调：WeChat answers a sign-in request here. A granted sign-in is passed on to the home
 * screen as the AUTH_SUCCESS_FROM_WX broadcast carrying the one-time code in AUTH_CODE; a
 * cancelled or denied one sends nothing. The screen closes at once either way.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			Intent intent = new Intent("AUTH_SUCCESS_FROM_WX");
			intent.setPackage(getPackageName());
			intent.putExtra("AUTH_CODE", ((SendAuth.Resp) resp).code);
			sendBroadcast(intent);
		}
	}
}
