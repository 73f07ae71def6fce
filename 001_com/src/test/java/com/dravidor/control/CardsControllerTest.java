/*
 * Robolectric tests of the timeline cards shown over a playing video, using the stub server's data
 * for show 1, video 1001. Each test resets the DataManager singleton, starts the server, opens the
 * player and hands it a surface. It then lets the video play by advancing the main looper until
 * the time label reaches a chosen second. Card presence, vote percentages, the highlighted option
 * and the stored choice are read from the views and from DataManager.
 */
package com.dravidor.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.TestApp;
import com.dravidor.video.PlayActivity;
import com.dravidor.views.CardPicNew;
import com.dravidor.views.CardVoteNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/** Timeline cards of video 1001 (picture 10-25 s, vote 1001-v1 35-75 s with counts 40/25/18 on the server). */
@RunWith(RobolectricTestRunner.class)
public class CardsControllerTest {
	private ActivityController<PlayActivity> player;

	@Before
	public void setUp() throws Exception {
		// The reset comes before opening, so the player does not reuse a DataManager left over
		// from an earlier test.
		freshProcess();
		TestApp.start();
		open();
	}

	/** DataManager is one per process: each test starts as a fresh process would. */
	private static void freshProcess() throws Exception {
		Field f = DataManager.class.getDeclaredField("mManager");
		f.setAccessible(true);
		// mManager is static, so setting it with a null target clears it for the whole process.
		f.set(null, null);
	}

	@After
	public void tearDown() {
		player.pause().stop().destroy();
		TestApp.stop();
	}

	private void open() {
		player = TestApp.openPlayer(TestApp.channel("1", "1001"));
		// TestApp.surface stands in for the device handing the TextureView a surface. The 1.5 s
		// idle then lets the video's requests answer.
		TestApp.surface(player.get().mMajorVideo.getTextureView());
		TestApp.idle(1500);
	}

	/** Lets the video play until its time label shows this second. */
	private void playTo(int second) {
		String label = String.format("%02d:%02d", second / 60, second % 60);
		TextView played = (TextView) player.get().findViewById(R.id.playDuration);
		// This takes at most 1000 steps of 100 ms of looper time, so a label not reached within
		// 100 s of video time fails the assert below.
		for (int i = 0; i < 1000 && !label.equals(played.getText().toString()); i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(label, played.getText().toString());
	}

	private ViewGroup cards() {
		return (ViewGroup) player.get().findViewById(R.id.card_root);
	}

	private ViewGroup tags() {
		return (ViewGroup) cards().getChildAt(0).findViewById(R.id.card_vote);
	}

	private TextView ratio(int tag) {
		return (TextView) tags().getChildAt(tag).findViewById(R.id.label_ratio);
	}

	@Test
	public void aCardShowsAtItsSecondAndLeavesAtItsEnd() {
		// 9 s and 26 s fall outside the picture card's 10-25 s window, while 11 s falls inside it.
		playTo(9);
		assertEquals(0, cards().getChildCount());
		playTo(11);
		assertTrue(cards().getChildAt(0) instanceof CardPicNew);
		playTo(26);
		assertEquals(0, cards().getChildCount());
	}

	@Test
	public void aVoteReachesTheServerAndThePercentagesShow() throws Exception {
		playTo(36);
		assertTrue(cards().getChildAt(0) instanceof CardVoteNew);
		// The percentages stay hidden until an option has been chosen.
		assertEquals(View.GONE, ratio(0).getVisibility());
		tags().getChildAt(0).performClick();
		// Real time is needed here so the vote request can reach the server and its reply can
		// update the tags.
		TestApp.idle(1500);
		// 41/84 once the server counted the vote (40/83 would give 48 %)
		assertEquals("49%", ratio(0).getText().toString());
		assertEquals(View.VISIBLE, ratio(1).getVisibility());
		int highest = player.get().getResources().getColor(R.color.option_highest);
		View tag1 = tags().getChildAt(1).findViewById(R.id.label_text_layout);
		assertEquals(highest, ((ShapeDrawable) tag1.getBackground()).getPaint().getColor());

		// kept for the video: reopened, even by a new process, the card shows the choice again
		player.get().onBackPressed();
		player.pause().stop().destroy();
		// The singleton is reset again, so the choice has to come from storage, as it would after
		// a real restart.
		freshProcess();
		open();
		// Option a of vote 1001-v1 is the option tapped at tag index 0.
		assertEquals("1001-v1-a", DataManager.getInstance(player.get()).getSelectedOptionId("1001-v1"));
		playTo(36);
		// The percentage shows again without a new tap, because it comes from the stored choice.
		assertEquals("49%", ratio(0).getText().toString());
	}

	@Test
	public void aWithdrawalClearsTheChoice() {
		playTo(36);
		// The first tap votes for the option at index 1. The second tap, after the reply has
		// landed, withdraws that vote.
		tags().getChildAt(1).performClick();
		TestApp.idle(1000);
		tags().getChildAt(1).performClick();
		assertEquals(View.GONE, ratio(1).getVisibility());
		DataManager data = DataManager.getInstance(player.get());
		// An index of -1 together with a null option id means no choice is stored for this vote.
		assertEquals(-1, data.getIndex("1001-v1"));
		assertNull(data.getSelectedOptionId("1001-v1"));
	}
}
