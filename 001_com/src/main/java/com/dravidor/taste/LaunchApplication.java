/*
 * Runs the base application setup, then registers the app key, secret and WeChat app id.
 */
package com.dravidor.taste;

import com.dravidor.AubeApplication;
import com.dravidor.utils.Constants;

public class LaunchApplication extends AubeApplication{

	@Override
	public void onCreate() {
		super.onCreate();
		Constants.setAppKeyAndSecret("YOUR_APP_KEY", "YOUR_APP_SECRET", "YOUR_WECHAT_APP_ID");
	}

}
