package com.dravidor.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.TestApp;
import com.dravidor.video.PlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/** Video 1001 has a multi-camera piece from 01:30 to 02:10 with two side cameras. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class MultiCameraTest {
	private ActivityController<PlayActivity> player;
	private MultiCameraView screen;
	private CameraCardView main;
	private final Set<View> withSurface = new HashSet<View>();

	@Before
	public void setUp() {
		TestApp.start();
		player = TestApp.openPlayer(TestApp.channel("1", "1001"));
		main = player.get().mMajorVideo;
		TestApp.surface(main.getTextureView());
		screen = (MultiCameraView) player.get().findViewById(R.id.transition_video);
		for (int i = 0; i < 250 && !player.get().findViewById(R.id.skbProgress).isEnabled(); i++)
			step();
	}

	@After
	public void tearDown() {
		player.pause().stop().destroy();
		TestApp.stop();
	}

	/** 20 ms pass; a card that came up gets its surface, as on the device. */
	private void step() {
		TestApp.idle(20);
		for (int i = 0; i < screen.getChildCount(); i++)
			if (withSurface.add(screen.getChildAt(i)) && screen.getChildAt(i) != main)
				TestApp.surface(((CameraCardView) screen.getChildAt(i)).getTextureView());
	}

	private void play(long ms) {
		for (long t = 0; t < ms; t += 20)
			step();
	}

	private void playUntil(String time) {
		for (int i = 0; i < 500 && !time.equals(text(player.get().findViewById(R.id.playDuration))); i++)
			step();
		assertEquals(time, text(player.get().findViewById(R.id.playDuration)));
	}

	/** The user drags the seek bar to this percentage of the 180 s video. */
	private void seekTo(int percent) {
		SeekBar bar = (SeekBar) player.get().findViewById(R.id.skbProgress);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(percent);
		l.onStopTrackingTouch(bar);
	}

	private View view(int id) {
		return player.get().findViewById(id);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private CameraCardView card(String tag) {
		return (CameraCardView) screen.findViewWithTag(tag);
	}

	/** A finger from (x, y) moves by (dx, dy) in ten steps on the camera view and lifts. */
	private void drag(float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		play(600);
	}

	private MultiCameraTransitionHelper helper() throws Exception {
		Field f = MultiCameraView.class.getDeclaredField("mHelper");
		f.setAccessible(true);
		return (MultiCameraTransitionHelper) f.get(screen);
	}

	@Test
	public void sideCamerasComeInAtThePieceStartWithTheirTitlesAndLeaveAtItsEnd() {
		seekTo(48); // 01:26
		playUntil("01:29");
		assertEquals(1, screen.getChildCount());
		playUntil("01:30");
		play(400);
		assertEquals(3, screen.getChildCount());
		assertTrue(main.getWidth() < screen.getWidth());
		String[] titles = {"后台机位", "观众席"};
		for (int i = 1; i <= 2; i++) {
			CameraCardView side = card("" + i);
			View des = side.findViewById(R.id.card_des);
			assertTrue(des.isShown());
			assertEquals(titles[i - 1], text(des));
			assertTrue(side.getTranslationX() > main.getTranslationX() + main.getWidth());
			assertTrue(side.getTranslationX() + side.getWidth() <= screen.getWidth());
			assertFalse(side.isSoundOn());
		}
		assertTrue(player.get().findViewById(R.id.video_tips).isShown());
		assertEquals("切换机位，看看后台", text(player.get().findViewById(R.id.video_tips)));

		seekTo(72); // 02:09
		playUntil("02:10");
		play(400);
		assertEquals(1, screen.getChildCount());
		assertEquals(screen.getWidth(), main.getWidth());
		assertEquals(0f, main.getTranslationX(), 0f);
		assertTrue(main.isSoundOn());
	}

	@Test
	public void aTapSwapsASideCardWithTheMainOne() {
		seekTo(50); // 01:30, the piece is on at once
		play(400);
		CameraCardView side = card("1");
		float mainX = main.getTranslationX(), sideX = side.getTranslationX(), sideY = side.getTranslationY();
		int mainWidth = main.getWidth(), sideWidth = side.getWidth();

		side.performClick();
		play(400);
		assertEquals(mainX, side.getTranslationX(), 1f);
		assertEquals(mainWidth, side.getWidth());
		assertEquals(sideX, main.getTranslationX(), 1f);
		assertEquals(sideY, main.getTranslationY(), 1f);
		assertEquals(sideWidth, main.getWidth());
		assertTrue(side.isSoundOn());
		assertFalse(main.isSoundOn());
	}

	@Test
	public void theTipSlidesOutAfterAToolTapAndTheToolsStillHide() {
		seekTo(50); // 01:30: the piece and its tip come in
		play(1000);
		player.get().findViewById(R.id.playDanmu).performClick(); // the tools hide 5 s after this tap
		play(3000);
		assertFalse(player.get().findViewById(R.id.video_tips).isShown());
		play(2600);
		assertEquals(View.GONE, player.get().findViewById(R.id.playerTopLayout).getVisibility());
	}

	/** Slip: an exit (a piece replacing this one) asked for during a swap was dropped, and its listener never heard. */
	@Test
	public void anExitAskedForDuringASwapGoesOnWhenTheSwapEnds() throws Exception {
		seekTo(50); // 01:30
		play(400);
		card("1").performClick();
		final boolean[] exited = {false};
		helper().exit(() -> exited[0] = true);
		play(800);
		assertTrue(exited[0]);
	}

	/** Slip: a picture-in-picture card dropped where it snaps to the divider left the view dragging, and swipes no longer sought. */
	@Test
	public void aSwipeSeeksAfterAPictureInPictureCardSnapped() throws Exception {
		seekTo(50); // 01:30
		play(400);
		view(R.id.playController).performClick(); // paused, the time stays where the swipe puts it
		CameraCardView side = card("1");
		int divider = helper().getDragDividerX(), pip = helper().getPicInPicWidth();
		float x = side.getTranslationX() + side.getWidth() / 2f, y = side.getTranslationY() + side.getHeight() / 2f;
		drag(x, y, divider / 2f - x, 0);
		assertTrue(screen.isInPic("1"));
		x = side.getTranslationX() + side.getWidth() / 2f;
		y = side.getTranslationY() + side.getHeight() / 2f;
		drag(x, y, divider - pip * 3 / 4f - side.getTranslationX(), 0);
		String before = text(view(R.id.playDuration));
		drag(main.getTranslationX() + 20, screen.getHeight() - 20f, screen.getWidth() / 4f, 0);
		assertFalse(before.equals(text(view(R.id.playDuration))));
	}

	@Test
	public void cardsTappedJustBeforeThePieceEndsStillLeave() throws Exception {
		seekTo(71); // 02:07
		playUntil("02:09");
		play(750);
		card("2").performClick(); // the swap is still moving at 02:10
		playUntil("02:10");
		play(600);
		assertEquals(1, screen.getChildCount());
		assertEquals(screen.getWidth(), main.getWidth());
		assertTrue(main.isSoundOn());
		// with only the main card left, an exit ends at once and says so
		final boolean[] exited = {false};
		helper().exit(() -> exited[0] = true);
		assertTrue(exited[0]);
	}
}
