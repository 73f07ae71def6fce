/*
 * Checks the praise thumb on a guest's character page, end to end. Expected values are read from
 * the stub server's home guest module before launch, and a Wire proxy records what reaches the
 * server. A visitor's first tap only leads to sign-in. The member's tap raises the count and swaps
 * the icon at once, but sends exactly one praise call about a second later. Reopening the page
 * shows the raised count without sending another call.
 */
package com.telmetor.pluginguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubServer;

/** The thumb in the character page's top bar: the login overlay for a visitor, a praise a second later for a member. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PraiseTest {
	/**
	 * Router method name of the praise call, matched against each recorded call's "method" form
	 * field.
	 */
	private static final String PRAISE = "com.dravidor.actor.praise";

	/**
	 * Port 0 lets the server take a free port, so each test instance gets its own server.
	 */
	private final StubServer server = StubServer.start(0, Phone.pluginFile());
	/**
	 * Stays null until the test builds it, which is why stop() checks before stopping it.
	 */
	private Wire wire;

	@After
	public void stop() {
		// Restores the JVM proxy properties, so later tests in the same JVM don't route through a
		// closed forwarder.
		if (wire != null)
			wire.stop();
		server.stop();
	}

	@Test
	public void praiseReachesTheServerOnceASecondLaterAndTheNextVisitShowsItsCount() throws Exception {
		Phone phone = new Phone(server);
		JsonObject guest = phone.homeGuestModule().getAsJsonArray("dataDetail").get(0).getAsJsonObject();
		String name = guest.get("actorName").getAsString(), id = guest.get("relatedId").getAsString();
		int count = guest.get("praiseCount").getAsInt();
		// Built before launch so every app request passes through the forwarder and can be
		// counted.
		wire = new Wire();
		Pages.home(phone.launch(), name);
		phone.tap(name);
		assertTrue(phone.waitFor(String.valueOf(count), 5000));

		// logged out: the login overlay; its WeChat button signs the visitor in
		phone.tapId("favor_icon");
		assertTrue(phone.waitFor("微信登录", 2000));
		phone.tap("微信登录");
		// Polls for up to 50 × 100 ms = 5 s until the login call reaches the server, then idles 1
		// s more for the overlay to close.
		for (int i = 0; i < 50 && wire.calls("com.dravidor.ucenter.weixin.login").isEmpty(); i++)
			phone.idle(100);
		phone.idle(1000);
		// Signing in by itself must not send a praise.
		assertEquals(0, wire.calls(PRAISE).size());

		phone.tapId("favor_icon");
		// The raised count appears right after the tap, before any call has gone out.
		assertTrue(phone.texts().contains(String.valueOf(count + 1)));
		phone.idle(300);
		assertEquals(com.dravidor.R.drawable.icon_thumbfb,
				shadowOf(((ImageView) phone.view("favor_icon")).getDrawable()).getCreatedFromResId());
		// At 300 ms after the tap nothing has been sent; after another 1500 ms (1.8 s in all)
		// exactly one call has.
		assertEquals(0, wire.calls(PRAISE).size());
		phone.idle(1500);
		assertEquals(1, wire.calls(PRAISE).size());
		assertEquals(id, wire.calls(PRAISE).get(0).get("relatedId"));

		phone.step("back");
		phone.tap(name);
		assertTrue(phone.waitFor(String.valueOf(count + 1), 5000));
		// Opening the page again must not send a second praise.
		assertEquals(1, wire.calls(PRAISE).size());
	}
}
