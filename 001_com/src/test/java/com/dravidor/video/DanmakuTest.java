/*
 * Plays video 1001 in PlayActivity through TestApp and checks the danmaku comment layer: server
 * comments appearing at their times and from later pages, toggling and pausing, sending a comment
 * after logging in, and the paging of MessageHelper and DanmukuFlameHelper on their own. What is
 * on screen is read by drawing the danmaku view into a canvas that records text, and what the
 * server holds is read with a direct POST to its router. Waits poll while real time passes, and
 * playFor jumps the looper clock for long stretches.
 */
package com.dravidor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.R;
import com.dravidor.TestApp;
import com.dravidor.activity.DanmukuFlameHelper;
import com.dravidor.model.MessageItem;
import com.dravidor.model.MessageModel;
import com.dravidor.model.WXLoginModel;
import com.dravidor.net.OpenApi;
import com.dravidor.utils.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import master.flame.danmaku.ui.widget.DanmakuView;

@RunWith(RobolectricTestRunner.class)
public class DanmakuTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private ActivityController<PlayActivity> player;

	@Before
	public void setUp() {
		TestApp.start();
	}

	@After
	public void tearDown() {
		// Only tests that call open create a player, so the teardown skips it otherwise.
		if (player != null)
			player.pause().stop().destroy();
		UserUtil.logout(ctx);
		TestApp.stop();
	}

	private void open() {
		player = TestApp.openPlayer(TestApp.channel("1", "1001"));
		// The main video's texture view gets its surface as it would on a device, then 1.5 s of
		// real time pass.
		TestApp.surface(player.get().mMajorVideo.getTextureView());
		TestApp.idle(1500);
	}

	private View view(int id) {
		return player.get().findViewById(id);
	}

	private List<String> shown() {
		return shown(view(R.id.danmu));
	}

	/** The texts the comment view draws now. */
	private static List<String> shown(View danmu) {
		final List<String> texts = new ArrayList<String>();
		// The canvas over a 1 by 1 bitmap overrides drawText to collect each string, so every text
		// drawn is listed whatever its position.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		};
		danmu.draw(canvas);
		return texts;
	}

	/** The video runs on for ms at once (the clock jumps, every tick on the way runs), then replies land. */
	private void playFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		TestApp.idle(300);
	}

	private void touch(View v, int action, float x) {
		long t = SystemClock.uptimeMillis();
		// The event is placed at x and at half the view's height, with down and event time both
		// now.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, v.getHeight() / 2f, 0));
	}

	/** The comments the server lists for the video's first minute. */
	private static String listed() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server().routerUrl()).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write("method=com.dravidor.sns.msg.list&videoid=1001&startTime=0".getBytes(StandardCharsets.UTF_8));
			}
			try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
				// The \A delimiter matches only at the start of input, so next returns the whole
				// reply body.
				return s.useDelimiter("\\A").next();
			}
		} catch (IOException e) {
			// Wrapping the IOException keeps listed usable inside the lambdas passed to until.
			throw new UncheckedIOException(e);
		}
	}

	/** Runs the main looper (real time passing) until check holds, at most 5 s. */
	private static void until(BooleanSupplier check) {
		// It returns quietly on timeout, so each call is followed by its own assertion.
		for (int i = 0; i < 250 && !check.getAsBoolean(); i++)
			TestApp.idle(20);
	}

	@Test
	public void serverCommentsShowAtTheirTimesIncludingTheNextPage() {
		open();
		until(() -> shown().contains("来了来了"));
		assertTrue(shown().contains("来了来了"));
		assertFalse(shown().contains("坐等开场"));
		view(R.id.playDanmu).performClick();
		// Tapping the danmu button hides every comment, and a second tap brings them back.
		assertTrue(shown().isEmpty());
		view(R.id.playDanmu).performClick();
		assertTrue(shown().contains("来了来了"));
		view(R.id.playController).performClick();
		playFor(5000);
		assertTrue(shown().contains("来了来了"));
		view(R.id.playController).performClick();
		// Two jumps of 38 s and 20 s carry playback past the first minute, so the later comment
		// must come from a further page.
		playFor(38000);
		playFor(20000);
		until(() -> shown().contains("这段太燃了"));
		assertTrue(shown().contains("这段太燃了"));
		View bar = view(R.id.skbProgress);
		// x lies at 83% of the track inside the padding: with width 1000 and padding 20 on each
		// side, 20 + 0.83 × 960 = 816.8.
		float x = bar.getPaddingLeft() + 0.83f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		touch(bar, MotionEvent.ACTION_DOWN, x);
		touch(bar, MotionEvent.ACTION_UP, x);
		until(() -> shown().contains("舍不得结束"));
		assertTrue(shown().contains("舍不得结束"));
	}

	@Test
	public void aSentCommentReachesTheServerAndShows() {
		open();
		view(R.id.playTalk).performClick();
		// Without a member, the talk button brings up the login prompt.
		until(() -> view(R.id.operation_login).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, view(R.id.operation_login).getVisibility());
		// A random code makes a new member each run; the reply is saved and LOGIN_SUCCESS is
		// broadcast, and an error fails the test.
		UserUtil.doWechatLogin(ctx, "wx-" + UUID.randomUUID(), new Response.Listener<WXLoginModel>() {
			public void onStart() {
			}

			public void onResponse(WXLoginModel response) {
				UserUtil.saveInstance(ctx, response.data);
				ctx.sendBroadcast(new Intent(UserUtil.LOGIN_SUCCESS));
			}

			public void onErrorResponse(VolleyError error) {
				throw new IllegalStateException(error);
			}
		});
		// the device: while the keyboard is up the window's visible frame ends halfway down
		final View root = view(R.id.root);
		// The full height is read once so that hiding the keyboard restores it.
		final int height = ShadowDisplay.getDefaultDisplay().getHeight();
		shadowOf((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).setSoftInputVisibilityHandler(visible -> {
			shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(visible ? height / 2 : height);
			root.requestLayout();
		});
		until(() -> view(R.id.chat_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(R.id.operation_login).getVisibility());
		// The play_state tag is false while the chat is open and must be true again after the
		// comment is sent.
		assertEquals(false, view(R.id.playController).getTag(R.id.play_state));
		EditText text = (EditText) view(R.id.chat_txt);
		text.setText("弹幕测试");
		text.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// Both sides must hold the text: the drawn comments and the server's list.
		until(() -> shown().contains("弹幕测试") && listed().contains("\"content\":\"弹幕测试\""));
		assertTrue(shown().contains("弹幕测试"));
		assertTrue(listed().contains("\"content\":\"弹幕测试\""));
		assertEquals(true, view(R.id.playController).getTag(R.id.play_state));
	}

	@Test
	public void aSeekIntoALoadedRangeLoadsWhatFollowsItOnce() {
		final List<Long> times = new ArrayList<Long>();
		MessageHelper helper = MessageHelper.getInstance(ctx, "1001", new MessageHelper.IMessageDispatcher() {
			public void dispatchResponse(MessageModel model) {
				for (MessageItem item : model.data)
					times.add(item.videoTime);
			}
		});
		// The first fetch loads up to 57500 and fetching at 100000 loads up to 157000; 110000 lies
		// inside that range, so only what follows it, reaching 175000, may be fetched.
		helper.fetchMessage(0);
		until(() -> times.contains(57500L));
		helper.fetchMessage(100000);
		until(() -> times.contains(157000L));
		helper.fetchMessage(110000);
		until(() -> times.contains(175000L));
		helper.onDestroy();
		assertTrue(times.contains(175000L));
		// No video time appears twice, so no range was delivered twice.
		assertEquals(new HashSet<Long>(times).size(), times.size());
	}

	/** Slip: a preload that failed was never asked for again. */
	@Test
	public void aFailedPreloadIsAskedForAgainAtTheNextProgress() {
		final List<Long> times = new ArrayList<Long>();
		final MessageHelper helper = MessageHelper.getInstance(ctx, "1001", new MessageHelper.IMessageDispatcher() {
			public void dispatchResponse(MessageModel model) {
				for (MessageItem item : model.data)
					times.add(item.videoTime);
			}
		});
		helper.fetchMessage(0);
		until(() -> times.contains(57500L));
		// The router points at port 1 on loopback so that the preload asked for at the next start
		// time fails.
		OpenApi.setRouter("http://127.0.0.1:1/openapi2/router/rest2"); // the network is down
		helper.manageProgress(helper.getNextStarttime());
		until(() -> helper.getNextStarttime() > 0);
		OpenApi.setRouter(TestApp.server().routerUrl());
		// With the router restored, the same progress must ask again and bring the page holding
		// 86000.
		helper.manageProgress(helper.getNextStarttime());
		until(() -> times.contains(86000L));
		helper.onDestroy();
		assertTrue(times.contains(86000L));
	}

	private static MessageModel page(String content, long videoTime) {
		MessageItem item = new MessageItem();
		item.content = content;
		item.videoTime = videoTime;
		MessageModel model = new MessageModel();
		model.data = new ArrayList<MessageItem>(Collections.singletonList(item));
		return model;
	}

	@Test
	public void pagesThatArriveBeforeTheViewIsPreparedAllShow() {
		// A laid-out 800 by 400 view gets two one-item pages, both at 500 ms, before startDanmaku,
		// and both texts must then be drawn.
		DanmakuView view = new DanmakuView(ctx);
		view.layout(0, 0, 800, 400);
		DanmukuFlameHelper helper = new DanmukuFlameHelper();
		helper.init(view);
		helper.importDanmuMap(page("第一页", 500));
		helper.importDanmuMap(page("第二页", 500));
		helper.startDanmaku(ctx);
		until(() -> shown(view).contains("第一页") && shown(view).contains("第二页"));
		assertTrue(shown(view).contains("第一页"));
		assertTrue(shown(view).contains("第二页"));
	}
}
