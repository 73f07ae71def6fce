/*
 * Calls UpgradeUtil.upGrade against the test app's server at three app versions and checks that
 * the dialog shows for the starting version but not for 2.0.0 or 10.0.0. The first check's reply
 * time sets how long the later checks wait before concluding that no dialog came.
 */
package com.dravidor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.dravidor.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeUtilTest {
	private Activity activity;

	@Before
	public void setUp() {
		TestApp.start();
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		TestApp.stop();
	}

	/** Asks the server as the home screen does; waits up to ms for the reply's dialog. */
	private AlertDialog check(long ms) {
		new UpgradeUtil().upGrade(activity, false);
		long end = System.currentTimeMillis() + ms;
		// The looper is idled in 50 ms steps until a dialog appears or ms runs out; null means
		// none came.
		while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end)
			TestApp.idle(50);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void aNewerServerVersionShowsTheUpgradeDialogAndTheSameVersionDoesNot() {
		long start = System.currentTimeMillis();
		AlertDialog dialog = check(10000);
		long took = System.currentTimeMillis() - start;
		assertEquals("新版本 2.0.0：多机位更流畅，弹幕更清晰",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals("以后再说", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestApp.idle(50);
		assertFalse(dialog.isShowing());
		// Resetting makes getLatestDialog null again, so a later check sees only a new dialog.
		ShadowDialog.reset();

		Constants.APP_VERSION = "2.0.0";
		// The wait is three times the first reply, at least 2 s: a 900 ms first reply gives 2700
		// ms.
		assertNull(check(Math.max(2000, 3 * took)));
		// versions compare as numbers: 10.0.0 is newer than 2.0.0
		Constants.APP_VERSION = "10.0.0";
		assertNull(check(Math.max(2000, 3 * took)));
	}
}
