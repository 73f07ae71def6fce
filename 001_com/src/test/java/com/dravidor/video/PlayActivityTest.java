/*
 * Drives PlayActivity for video 1001 of channel 1 against the server TestApp runs: setUp opens the
 * player and gives its texture view a surface, and each test advances time with TestApp.idle
 * before checking labels, view visibility or the MediaPlayer reached by reflection. Touches go
 * into the window's decor view, so they pass through the same dispatch a finger's would. The video
 * lasts 180 s, shown as "03:00", and the seek arithmetic depends on that. tearDown takes the
 * activity through pause, stop and destroy before TestApp.stop.
 */
package com.dravidor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.TestApp;
import com.dravidor.control.IMajorVideoHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
	private ActivityController<PlayActivity> player;
	private PlayActivity activity;

	@Before
	public void setUp() {
		TestApp.start();
		player = TestApp.openPlayer(TestApp.channel("1", "1001"));
		activity = player.get();
		TestApp.surface(activity.mMajorVideo.getTextureView());
	}

	@After
	public void tearDown() {
		player.pause().stop().destroy();
		TestApp.stop();
	}

	private String label(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the helper from PlayActivity, then its player field, on every call, so after a
	 * definition switch it returns whichever MediaPlayer is current rather than the one the test
	 * first saw.
	 */
	private MediaPlayer mediaPlayer() throws Exception {
		Field helper = PlayActivity.class.getDeclaredField("mMajorVideoHelper");
		helper.setAccessible(true);
		Field mp = IMajorVideoHelper.class.getDeclaredField("player");
		mp.setAccessible(true);
		return (MediaPlayer) mp.get(helper.get(activity));
	}

	/** A finger drag across the seek bar from 10 % to 50 % of its width. */
	private void dragSeekBar() {
		View bar = activity.findViewById(R.id.skbProgress);
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		// getLocationInWindow gives the bar's top-left in window coordinates, the same coordinates
		// the decor view receives, so y is the bar's vertical middle.
		float y = at[1] + bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View window = activity.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + bar.getWidth() * 0.1f, y, 0));
		// Four moves at 20, 30, 40 and 50 % of the width, 20 ms apart, then the finger lifts at 50
		// % at t + 100 ms.
		for (int i = 1; i <= 4; i++)
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, at[0] + bar.getWidth() * (0.1f + i * 0.1f), y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + bar.getWidth() * 0.5f, y, 0));
	}

	/** A finger drag across the video from 5 % to 95 % of its width, in steps. */
	private void dragVideo() {
		View video = activity.findViewById(R.id.transition_video);
		int[] at = new int[2];
		video.getLocationInWindow(at);
		float y = at[1] + video.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View window = activity.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + video.getWidth() * 0.05f, y, 0));
		// Nine moves from 15 % to 95 % (0.05 + i × 0.1), 20 ms apart; the lift at 95 % follows at
		// t + 200 ms.
		for (int i = 1; i <= 9; i++)
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, at[0] + video.getWidth() * (0.05f + i * 0.1f), y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, at[0] + video.getWidth() * 0.95f, y, 0));
	}

	@Test
	public void aVideoFromTheServerPlaysAndItsTimeAdvances() {
		TestApp.idle(1000);
		assertEquals("周末狂欢夜 第1期", label(R.id.playTitle));
		assertEquals("03:00", label(R.id.videoDuration));
		assertEquals(View.GONE, activity.findViewById(R.id.init_loading).getVisibility());
		String before = label(R.id.playDuration);
		// 1.1 s is more than one whole second, so a seconds display must change while the video
		// plays.
		TestApp.idle(1100);
		assertNotEquals(before, label(R.id.playDuration));
	}

	@Test
	public void pauseStopsTheTime() throws Exception {
		TestApp.idle(1000);
		activity.findViewById(R.id.playController).performClick();
		// The position is read right after the pause; the equality after 1.1 s shows the player
		// stopped advancing, not just the label.
		int at = mediaPlayer().getCurrentPosition();
		String shown = label(R.id.playDuration);
		TestApp.idle(1100);
		assertEquals(at, mediaPlayer().getCurrentPosition());
		assertEquals(shown, label(R.id.playDuration));
		assertEquals(false, activity.findViewById(R.id.playController).getTag(R.id.play_state));
	}

	@Test
	public void aSeekMovesTheTime() throws Exception {
		TestApp.idle(1000);
		dragSeekBar();
		SeekBar bar = (SeekBar) activity.findViewById(R.id.skbProgress);
		// Milliseconds of the 180 s video under the thumb; multiplying before dividing keeps
		// integer division from cutting it to 0, e.g. progress 50 of max 100 gives 180 × 50 × 1000
		// / 100 = 90000.
		int target = 180 * bar.getProgress() * 1000 / bar.getMax();
		// The drag started at 10 %, so a value above 40 shows the thumb really followed the
		// finger.
		assertTrue("bar at " + bar.getProgress(), bar.getProgress() > 40);
		TestApp.idle(300);
		int now = mediaPlayer().getCurrentPosition();
		// The window of one second allows for the 300 ms of playback after the seek.
		assertTrue(now + " after a seek to " + target, now >= target && now < target + 1000);
	}

	@Test
	public void switchingDefinitionKeepsThePosition() throws Exception {
		// Two seconds of play give a nonzero position, so keeping it across the switch means
		// something.
		TestApp.idle(2000);
		activity.findViewById(R.id.playSetting).performClick();
		TestApp.idle(400);
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.resolution_group);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.definition_selector).getVisibility());
		TextView hd = (TextView) rows.getChildAt(1);
		assertEquals("高清", hd.getText().toString());
		int at = mediaPlayer().getCurrentPosition();
		hd.performClick();
		TestApp.idle(600);
		MediaPlayer mp = mediaPlayer();
		// The shadow stores a DataSource, so the expected stream URL is wrapped the same way; the
		// trailing 2 is the HD stream.
		assertEquals(DataSource.toDataSource(TestApp.server().baseUrl() + "/vod/stream/VN1001/2"), shadowOf(mp).getDataSource());
		assertTrue(mp.isPlaying());
		assertTrue(mp.getCurrentPosition() + " after switching at " + at, mp.getCurrentPosition() >= at && mp.getCurrentPosition() < at + 1000);
		// The chosen row is marked by a text colour that differs from the first row's.
		assertNotEquals(((TextView) rows.getChildAt(0)).getCurrentTextColor(), hd.getCurrentTextColor());
	}

	@Test
	public void theToolsHideAfterFiveSecondsAndATapBringsThemBack() {
		View top = activity.findViewById(R.id.playerTopLayout);
		// Checks at 4.5 s and 5.5 s bracket the five-second hide.
		TestApp.idle(4500);
		assertEquals(View.VISIBLE, top.getVisibility());
		TestApp.idle(1000);
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.playerBottomLayout).getVisibility());
		activity.findViewById(R.id.root).performClick();
		TestApp.idle(400);
		assertEquals(View.VISIBLE, top.getVisibility());
		// An alpha of exactly 1 after 400 ms shows any fade-in has finished.
		assertEquals(1f, top.getAlpha(), 0f);
	}

	@Test
	public void theEndShowsTheHiddenToolsAndThePlayIcon() {
		TestApp.idle(1000);
		// With the tools showing, a tap on the root hides them, so the end of the video must be
		// what brings them back.
		activity.findViewById(R.id.root).performClick();
		TestApp.idle(400);
		View top = activity.findViewById(R.id.playerTopLayout);
		assertEquals(View.GONE, top.getVisibility());
		dragVideo();
		TestApp.idle(300);
		assertEquals("03:00", label(R.id.playDuration));
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(1f, top.getAlpha(), 0f);
		assertEquals(false, activity.findViewById(R.id.playController).getTag(R.id.play_state));
	}
}
