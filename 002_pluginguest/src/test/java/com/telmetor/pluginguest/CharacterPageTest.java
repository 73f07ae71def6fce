package com.telmetor.pluginguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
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

import stubs.server.StubServer;

/** A guest tapped on the home module opens the character page: the server's actor header and guest module. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h480dp-xhdpi") // a short screen: the page scrolls
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CharacterPageTest {

	private final StubServer server = StubServer.start(0, Phone.pluginFile());

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void characterPageShowsTheActorAndItsModuleFromTheServer() throws Exception {
		Phone phone = new Phone(server);
		JsonObject guest = phone.homeGuestModule().getAsJsonArray("dataDetail").get(0).getAsJsonObject();
		JsonArray actor = Pages.actorPage(server, guest.get("relatedId").getAsString());
		JsonObject head = Pages.part(actor, "modelCode", "actorHead").getAsJsonArray("dataDetail").get(0).getAsJsonObject();
		JsonObject module = Pages.part(actor, "launchclass", Phone.GUEST_LAUNCHCLASS);
		String name = head.get("actorName").getAsString();
		String other = module.getAsJsonArray("dataDetail").get(0).getAsJsonObject().get("actorName").getAsString();
		Pages.home(phone.launch(), name);

		phone.tap(name);
		assertTrue(phone.waitFor(module.get("modelName").getAsString(), 10000));
		phone.idle(1500);
		View page = phone.activity().getWindow().getDecorView();
		assertTrue(phone.texts().toString(), phone.texts().containsAll(Arrays.asList(name,
				head.get("praiseCount").getAsString(), module.get("modelName").getAsString(), module.get("modelDesc").getAsString())));
		// the header picture in the avatar and the header, the placeholder gone; the module's flag in the server's colour
		BitmapDrawable avatar = (BitmapDrawable) ((ImageView) phone.view("avatar")).getDrawable();
		assertEquals(400, avatar.getBitmap().getWidth());
		assertTrue(((ImageView) phone.view("avatar_header_real")).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.GONE, page.findViewById(com.dravidor.R.id.cover).getVisibility());
		assertEquals(Pages.themeColor(server), ((ColorDrawable) phone.view("header_flag").getBackground()).getColor());

		// scrolling takes the title and the blur panel along, and fades the top blur in
		View title = Pages.textView(page, name), blur = phone.view("blurring_view");
		float blurAt = blur.getTranslationY();
		phone.drag(phone.view("scrollview"), 200);
		phone.idle(500); // a scroll past the end springs back while drawn
		int scrolled = phone.view("scrollview").getScrollY();
		assertTrue(scrolled > 0);
		assertEquals(-scrolled, title.getTranslationY(), 0);
		assertEquals(blurAt - scrolled, blur.getTranslationY(), 0);
		assertTrue(page.findViewById(com.dravidor.R.id.blurring_view_top).getAlpha() > 0);

		// a guest tapped there does nothing (it is on screen once scrolled); "more" opens this actor's list
		phone.tap(other);
		assertEquals("CharacterActivity", phone.activity().getClass().getSimpleName());
		phone.tap(module.get("modelDesc").getAsString());
		assertEquals("CategoryListActivity", phone.activity().getClass().getSimpleName());
		assertTrue(phone.waitFor(other, 10000));
		assertFalse(phone.texts().contains(name));
		phone.step("back");
		phone.step("back");
		assertEquals("LaunchActivity", phone.activity().getClass().getSimpleName());
	}
}
