package com.telmetor.pluginguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravidor.utils.UserUtil;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubServer;

/** User centre, WeChat login: the avatar's overlay, the WeChat stand-in, WXEntryActivity and the home's login call. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WeChatLoginTest {

	private final StubServer server = StubServer.start(0, Phone.pluginFile());

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void loginShowsTheNicknameFromTheServer() throws Exception {
		Phone phone = UserCentre.open(new Phone(server));
		phone.tap("点击登录");
		phone.idle(500);
		phone.tap("微信登录");
		assertTrue(phone.waitFor("微信用户10001", 10000));
		assertEquals("微信用户10001", UserUtil.getUserName());

		// a reply with code 6100 (GewaraJSONRequest broadcasts it) logs the member out, and the panel shows it
		phone.app().sendBroadcast(new Intent("MEMBERENCODE_ILLEGAL"));
		phone.idle(500);
		assertTrue(phone.texts().contains("点击登录"));
		assertFalse(phone.texts().contains("微信用户10001"));
	}
}
