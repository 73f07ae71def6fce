/*
 * Checks that the home guest module's "more" opens a category list that pages by 10 rows. The test
 * first asks the stub server directly for the first two pages, the second using the first page's
 * lastid. It then launches the app, opens the list and compares the adapter's item count and the
 * LIST calls counted by a Wire against those pages. Dragging to the end must fetch exactly one
 * more page, and a short last page must stop further requests.
 */
package com.telmetor.pluginguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

/** The home module's "more" opens its category list, which pages by 10 as it is scrolled to its end. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CategoryListTest {
	/**
	 * The router method of the list pages; wire.calls filters the app's requests by this name.
	 */
	private static final String LIST = "com.dravidor.app.model.data";

	/**
	 * Started when the instance is built, before the Phone, so the Phone can write its router URL
	 * into the app's settings.
	 */
	private final StubServer server = StubServer.start(0, Phone.pluginFile());
	private Wire wire;

	@After
	public void stop() {
		// wire is still null if the test fails before it is made.
		if (wire != null)
			wire.stop();
		server.stop();
	}

	@Test
	public void categoryListPagesByTenAndStopsAfterTheLastPage() throws Exception {
		Phone phone = new Phone(server);
		JsonObject module = phone.homeGuestModule();
		// The app's first-page request; appending lastId asks for the page after it.
		String form = "method=" + LIST + "&templateCode=index&maxnum=10&modelCode=" + module.get("modelCode").getAsString();
		JsonObject page1 = rows(Pages.router(server, form).getAsJsonArray("data"));
		JsonObject page2 = rows(Pages.router(server, form + "&lastId=" + page1.get("lastid").getAsString()).getAsJsonArray("data"));
		int last = page2.getAsJsonArray("dataDetail").size();
		// The second page must be the last one: non-empty but shorter than 10 rows.
		assertTrue(last > 0 && last < 10);
		JsonObject first = page1.getAsJsonArray("dataDetail").get(0).getAsJsonObject();
		// Made only after the direct router calls above, so those are not among its counted calls.
		wire = new Wire();
		Pages.home(phone.launch(), first.get("actorName").getAsString());

		phone.tap(module.get("modelDesc").getAsString());
		assertTrue(phone.waitFor(first.get("actorDesc").getAsString(), 10000));
		phone.idle(1000);
		assertTrue(phone.texts().containsAll(Arrays.asList(module.get("modelName").getAsString(),
				first.get("actorName").getAsString(), first.get("period").getAsString())));
		assertTrue(((ImageView) phone.view("detail_header_real")).getDrawable() instanceof BitmapDrawable);
		RecyclerView list = (RecyclerView) phone.view("detail_list");
		assertEquals(1 + 10, list.getAdapter().getItemCount()); // the blank head row and the first 10
		// The first page is requested without lastId.
		assertFalse(wire.calls(LIST).get(0).containsKey("lastId"));

		// Drags until a second call appears, with at most 10 drags, so a list that never pages
		// fails on the size check below.
		for (int i = 0; i < 10 && wire.calls(LIST).size() < 2; i++)
			phone.drag(list, 500);
		phone.idle(1000);
		List<Map<String, String>> calls = wire.calls(LIST);
		assertEquals(2, calls.size());
		assertEquals(page1.get("lastid").getAsString(), calls.get(1).get("lastId"));
		// Head row, first page and last page, e.g. 1 + 10 + 4 = 15 when the second page has 4
		// rows.
		assertEquals(1 + 10 + last, list.getAdapter().getItemCount());

		// the last page was shorter than 10: scrolled to the end again, the list asks for nothing more
		for (int i = 0; i < 3; i++)
			phone.drag(list, 500);
		phone.idle(1000);
		// Still 2 calls: a page shorter than 10 ends the paging.
		assertEquals(2, wire.calls(LIST).size());

		// A row from the appended page must open its character page.
		String name = page2.getAsJsonArray("dataDetail").get(0).getAsJsonObject().get("actorName").getAsString();
		phone.tap(name);
		assertEquals("CharacterActivity", phone.activity().getClass().getSimpleName());
		assertTrue(phone.waitFor(name, 5000));
	}

	/** The entry with the rows (the other one is the "modelHead" picture). */
	private static JsonObject rows(JsonArray data) {
		// Returns the first entry carrying dataDetail; the AssertionError shows the whole array
		// when none does.
		for (int i = 0; i < data.size(); i++)
			if (data.get(i).getAsJsonObject().has("dataDetail"))
				return data.get(i).getAsJsonObject();
		throw new AssertionError("no rows in " + data);
	}
}
