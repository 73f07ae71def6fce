/*
 * Launches the app against the stub server and checks that the home screen's guest widget shows
 * exactly the server's guest module. The expected texts are built in the order module name,
 * description, then each guest's name and period. They are compared with the widget's visible
 * TextViews in view-tree order. The widget's class must come from a class loader other than the
 * test's.
 */
package com.telmetor.pluginguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** The start and the home page: the plug-in is downloaded, verified, installed and draws the server's guests. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeStartTest {

	private final StubServer server = StubServer.start(0, Phone.pluginFile());

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void homeShowsTheGuestModuleWithTheServersGuests() throws Exception {
		Phone phone = new Phone(server);
		JsonObject module = phone.homeGuestModule();
		List<String> expected = new ArrayList<String>();
		expected.add(module.get("modelName").getAsString());
		expected.add(module.get("modelDesc").getAsString());
		for (JsonElement g : module.getAsJsonArray("dataDetail")) {
			expected.add(g.getAsJsonObject().get("actorName").getAsString());
			expected.add(g.getAsJsonObject().get("period").getAsString());
		}

		phone.launch();
		// Index 2 is the first guest's name; up to 20 seconds are allowed for download, install
		// and the first reply.
		assertTrue(phone.waitFor(expected.get(2), 20000));

		List<View> views = new ArrayList<View>();
		Phone.collect(phone.activity().getWindow().getDecorView(), views);
		View widget = null;
		// The last view of that class in tree order is kept.
		for (View v : views)
			if (v.getClass().getName().equals("com.telmetor.pluginguest.WidgetGuest"))
				widget = v;
		// the widget's class came from the downloaded plug-in file, not from the test's class path
		assertNotSame(getClass().getClassLoader(), widget.getClass().getClassLoader());
		List<View> inWidget = new ArrayList<View>();
		Phone.collect(widget, inWidget);
		List<String> shown = new ArrayList<String>();
		for (View v : inWidget)
			if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
				shown.add(((TextView) v).getText().toString());
		// List equality checks order and count: a hidden TextView is left out, and any extra
		// visible one fails the test.
		assertEquals(expected, shown);
	}
}
