package com.telmetor.pluginguest;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** What the character page, category list and praise tests share: the server's answers asked directly, the home screen. */
final class Pages {
	static final String LATER = "以后再说"; // the upgrade question's "not now"

	private Pages() {
	}

	/** A router call straight to the server (not through the app, not counted by a Wire). */
	static JsonObject router(StubServer server, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.routerUrl()).openConnection(Proxy.NO_PROXY);
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The actor template the server sends for a guest's page (to a visitor who is not logged in). */
	static JsonArray actorPage(StubServer server, String relatedId) throws Exception {
		return router(server, "method=com.dravidor.app.template.data&templateCode=actor&relatedId=" + relatedId)
				.getAsJsonArray("data");
	}

	/** The first entry whose field has this value. */
	static JsonObject part(JsonArray data, String field, String value) {
		for (JsonElement m : data)
			if (m.getAsJsonObject().has(field) && value.equals(m.getAsJsonObject().get(field).getAsString()))
				return m.getAsJsonObject();
		throw new AssertionError("no " + field + "=" + value + " in " + data);
	}

	static int themeColor(StubServer server) throws Exception {
		return Color.parseColor(router(server, "method=com.dravidor.app.screen.loading").getAsJsonObject("data")
				.get("themeColor").getAsString());
	}

	/** Waits for the home screen with the guest module and answers the upgrade question with "not now". */
	static void home(Phone phone, String guestName) throws Exception {
		if (!phone.waitFor(guestName, 20000))
			throw new AssertionError("no home screen: " + phone.texts());
		if (phone.waitFor(LATER, 3000))
			phone.tap(LATER);
	}

	static TextView textView(View root, String text) {
		List<View> views = new ArrayList<View>();
		Phone.collect(root, views);
		for (View v : views)
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
				return (TextView) v;
		throw new AssertionError("no text " + text);
	}
}
