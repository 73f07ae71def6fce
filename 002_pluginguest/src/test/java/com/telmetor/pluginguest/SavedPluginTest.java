/*
 * Seeds the app's saved plug-in with exactly the bytes the server serves and gives it an old
 * timestamp, then launches. The guest's name appearing shows the plug-in loaded. An unchanged
 * timestamp shows the file was never rewritten.
 */
package com.telmetor.pluginguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;

import stubs.server.StubServer;

/** A second start: the plug-in saved by the first one has the md5 the server names, so it is installed as it is. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SavedPluginTest {

	private final StubServer server = StubServer.start(0, Phone.pluginFile());

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void savedPluginWithTheRightMd5IsInstalledWithoutADownload() throws Exception {
		Phone phone = new Phone(server);
		String guest = phone.homeGuestModule().getAsJsonArray("dataDetail").get(0).getAsJsonObject()
				.get("actorName").getAsString();
		File saved = phone.savedPlugin(Files.readAllBytes(Phone.pluginFile().toPath()));
		// A fixed past time in milliseconds; any rewrite during launch would move it to the
		// present, so equality afterwards rules one out.
		long savedAt = 1500000000000L;
		// setLastModified returns false when the file system refuses, which would void the check
		// below.
		assertTrue(saved.setLastModified(savedAt));

		phone.launch();

		assertTrue(phone.waitFor(guest, 20000));
		assertEquals(savedAt, saved.lastModified());
	}
}
