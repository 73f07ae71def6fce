/*
 * Checks that BadgeView's grow and shrink animations end on the last count set, including counts
 * that change mid-animation; idle advances only the main looper's clock, and 700 ms is taken as
 * longer than either animation.
 */
package com.dravidor.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravidor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BadgeViewTest {
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Slips: a count set while the badge shrank away stayed hidden, and a zero set before it grew left the old count. */
	@Test
	public void theBadgeShowsTheLastCountSet() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		BadgeView badge = new BadgeView(activity);
		badge.setVisibility(View.GONE);
		activity.setContentView(badge);
		badge.setText(1);
		idle(700);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Zero starts the shrink; 2 arrives 50 ms later, in the middle of it, and must win.
		badge.setText(0);
		idle(50);
		badge.setText(2);
		idle(700);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", ((TextView) badge.findViewById(R.id.badge_txt)).getText().toString());
		badge.setText(0);
		idle(700);
		assertEquals(View.GONE, badge.getVisibility());
		// Three then zero with no time between: the badge must stay hidden.
		badge.setText(3);
		badge.setText(0);
		idle(700);
		assertEquals(View.GONE, badge.getVisibility());
	}
}
