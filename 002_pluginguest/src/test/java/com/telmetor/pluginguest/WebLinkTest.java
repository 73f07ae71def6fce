/*
 * Launches to the home screen and calls onClickToWap on the home activity directly, as a plug-in's
 * click would. It then checks that the foreground activity is WapActivity, that it shows the given
 * title, and that its WebView last loaded the given URL.
 */
package com.telmetor.pluginguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dravidor.R;
import com.dravidor.activity.WapActivity;
import com.telmetor.bnf.OnHostClickListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubServer;

/** A plug-in's web link (OnHostClickListener.onClickToWap) on the home screen opens WapActivity on its page and title. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebLinkTest {

	private final StubServer server = StubServer.start(0, Phone.pluginFile());

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void aWebLinkOpensItsPage() throws Exception {
		Phone phone = new Phone(server).launch();
		// Waits until the home screen shows a guest's name, so the home activity is the one cast
		// below.
		Pages.home(phone, "林夏");
		((OnHostClickListener) phone.activity()).onClickToWap(server.baseUrl() + "/page/about", "嘉宾专访");
		// Idles so the started activity becomes the foreground one.
		phone.idle(300);
		assertTrue(phone.activity() instanceof WapActivity);
		assertTrue(phone.texts().contains("嘉宾专访"));
		WebView web = (WebView) phone.activity().findViewById(R.id.web_ad);
		// The shadow records the last URL handed to the WebView, so no page really has to load.
		assertEquals(server.baseUrl() + "/page/about", shadowOf(web).getLastLoadedUrl());
	}
}
