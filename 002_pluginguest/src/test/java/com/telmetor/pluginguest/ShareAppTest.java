/*
 * Opens the user centre and picks the share entry, then the WeChat chat button. It then polls
 * Robolectric's log for the WXAPI line that accepts the share. It checks the scene, title and page
 * link that line reports.
 */
package com.telmetor.pluginguest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubServer;

/** User centre, "推荐给朋友": the WeChat chat button shares the theme's page through ShareUtil. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShareAppTest {

	private final StubServer server = StubServer.start(0, Phone.pluginFile());

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void aShareHandsThePageUrlAndTitleToWeChat() throws Exception {
		Phone phone = UserCentre.open(new Phone(server));
		phone.tap("推荐给朋友");
		phone.idle(500);
		phone.tap("微信好友");
		String shared = null;
		// Polls every 200 ms for up to 10 s; within one pass the last matching log entry wins.
		for (long end = System.currentTimeMillis() + 10000; shared == null && System.currentTimeMillis() < end;) {
			phone.idle(200);
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI"))
				if (item.msg.startsWith("share accepted"))
					shared = item.msg;
		}
		// Null here means no share line was logged before the deadline.
		assertNotNull(shared);
		assertTrue(shared, shared.contains("scene 0"));
		// The trailing comma anchors the match, so a longer title or link would fail.
		assertTrue(shared, shared.contains("title=一起来看节目,"));
		assertTrue(shared, shared.contains("link=" + server.baseUrl() + "/page/about,"));
	}
}
