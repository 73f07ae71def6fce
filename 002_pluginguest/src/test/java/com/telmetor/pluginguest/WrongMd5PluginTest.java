/*
 * Seeds the app's saved plug-in with bytes unlike the served file, then launches. Once the home
 * guest appears, it checks that the saved file now holds exactly the served plug-in. That shows
 * the md5 mismatch led to a fresh download that overwrote it.
 */
package com.telmetor.pluginguest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.StubServer;

/** A saved plug-in file whose md5 is not the one the server names is downloaded again, then installed. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WrongMd5PluginTest {

	private final StubServer server = StubServer.start(0, Phone.pluginFile());

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void savedPluginWithAWrongMd5IsDownloadedAgain() throws Exception {
		Phone phone = new Phone(server);
		String guest = phone.homeGuestModule().getAsJsonArray("dataDetail").get(0).getAsJsonObject()
				.get("actorName").getAsString();
		// Any bytes differing from the served file give a different md5.
		File saved = phone.savedPlugin("an older plug-in".getBytes(StandardCharsets.UTF_8));

		phone.launch();

		// The guest's name shows the re-downloaded plug-in was installed.
		assertTrue(phone.waitFor(guest, 20000));
		assertArrayEquals(Files.readAllBytes(Phone.pluginFile().toPath()), Files.readAllBytes(saved.toPath()));
	}
}
