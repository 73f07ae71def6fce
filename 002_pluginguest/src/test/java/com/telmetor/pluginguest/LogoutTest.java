/*
 * Logs in directly against the stub server and saves the returned member into the app before
 * anything is shown. It then opens the user centre, taps settings and the logout item, and checks
 * the logged-out look. The reply is parsed into WXLoginModel; its data is both what UserUtil
 * stores and where the expected nickname comes from.
 */
package com.telmetor.pluginguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.dravidor.R;
import com.dravidor.model.WXLoginModel;
import com.dravidor.utils.UserUtil;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubServer;

/** User centre, logout ("退出登录" in the settings) of a member saved by an earlier login. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LogoutTest {

	private final StubServer server = StubServer.start(0, Phone.pluginFile());

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void logoutReturnsToTheLoggedOutState() throws Exception {
		// A login call outside the app, with a fixed code, so the app starts with a member as
		// after an earlier login.
		HttpURLConnection c = (HttpURLConnection) new URL(server.routerUrl()).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("method=com.dravidor.ucenter.weixin.login&code=wx-earlier".getBytes(StandardCharsets.UTF_8));
		WXLoginModel login = new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), WXLoginModel.class);
		Phone device = new Phone(server);
		// app() creates the Application here, after the Phone constructor has written API_PATH
		// into its settings.
		UserUtil.saveInstance(device.app(), login.data);

		Phone phone = UserCentre.open(device);
		// The saved member's nickname proves the stored login was read.
		assertTrue(phone.texts().contains(login.data.nickname));
		phone.tap("设置");
		phone.idle(500);
		phone.tap("退出登录");
		// Gives the logout time to redraw the user centre before checking.
		phone.idle(800);

		// as update() draws it: the text, the default avatar and no exit button
		assertTrue(phone.texts().contains("点击登录"));
		ImageView avatar = (ImageView) phone.activity().findViewById(R.id.user_avatar);
		// getCreatedFromResId tells which resource the avatar's drawable was made from.
		assertEquals(R.drawable.loginmr, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, phone.activity().findViewById(R.id.to_exit).getVisibility());
	}
}
