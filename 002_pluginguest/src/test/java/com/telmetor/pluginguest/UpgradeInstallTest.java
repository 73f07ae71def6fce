/*
 * Launches the app, waits for the upgrade offer and taps its confirm button. It waits until the
 * app sends an intent outside itself, then checks it: a view action with the package-archive MIME
 * type. Its data must be the URI the download manager reports for download id 0.
 */
package com.telmetor.pluginguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubServer;

/** The upgrade offered on the home screen: once the download manager has the package, the installer opens for it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UpgradeInstallTest {

	private final StubServer server = StubServer.start(0, Phone.pluginFile());

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void upgradeNowDownloadsThePackageAndOpensTheInstallerForIt() throws Exception {
		Phone phone = new Phone(server).launch();
		assertTrue(phone.waitFor("立即升级", 20000));
		phone.tap("立即升级");
		// Polls every 200 ms for up to 10 s until the first outgoing intent is recorded.
		long end = System.currentTimeMillis() + 10000;
		while (phone.outside.isEmpty() && System.currentTimeMillis() < end)
			phone.idle(200);

		// Fails here, rather than at get(0), when the deadline passed with nothing sent.
		assertFalse(phone.outside.isEmpty());
		Intent install = phone.outside.get(0);
		DownloadManager downloads = (DownloadManager) phone.app().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer must open the very URI the download manager hands out for the finished
		// download, not a path of its own.
		assertEquals(downloads.getUriForDownloadedFile(0), install.getData());
	}
}
