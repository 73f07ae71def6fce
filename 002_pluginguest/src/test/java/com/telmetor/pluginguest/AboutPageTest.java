/*
 * Opens the user centre on a Phone wired to a StubServer that serves the plug-in file, taps
 * "关于我们", and checks that a WapActivity opens and its web view loads the server's about page.
 */
package com.telmetor.pluginguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dravidor.R;
import com.dravidor.activity.WapActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubServer;

/** User centre, "关于我们": WapActivity opens on the theme's about page. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AboutPageTest {

	private final StubServer server = StubServer.start(0, Phone.pluginFile());

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void theAboutPageOpens() throws Exception {
		Phone phone = UserCentre.open(new Phone(server));
		phone.tap("关于我们");
		assertTrue(phone.activity() instanceof WapActivity);
		WebView web = (WebView) phone.activity().findViewById(R.id.web_ad);
		// The expected URL is built from the server's own base URL, so it does not depend on the
		// port.
		assertEquals(server.baseUrl() + "/page/about", shadowOf(web).getLastLoadedUrl());
	}
}
