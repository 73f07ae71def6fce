package com.dravidor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.R;
import com.dravidor.TestApp;
import com.dravidor.control.DataManager;
import com.dravidor.model.GoodsFavorListModel;
import com.dravidor.model.WXLoginModel;
import com.dravidor.net.CommonDataLoader;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.utils.UserUtil;
import com.dravidor.views.CardGoods;
import com.dravidor.views.GoodsHotpotLayout;
import com.dravidor.views.GoodsHotpotView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Goods hotspots, favourites and the cart (video 1001 of show 1: goods g101 from 20 s to 32 s). The test is the device:
 * it draws frames (view animations and the hotspot move only while drawn) and hands out touches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class GoodsTest {
	private ActivityController<PlayActivity> player;
	private Bitmap screen;

	@Before
	public void setUp() throws Exception {
		// DataManager and the member are kept per process: each test starts as a fresh process would.
		Field manager = DataManager.class.getDeclaredField("mManager");
		manager.setAccessible(true);
		manager.set(null, null);
		UserUtil.logout(RuntimeEnvironment.getApplication());
		TestApp.start();
		player = open("1001");
	}

	@After
	public void tearDown() {
		player.pause().stop().destroy();
		TestApp.stop();
	}

	private ActivityController<PlayActivity> open(String videoid) {
		ActivityController<PlayActivity> c = TestApp.openPlayer(TestApp.channel(videoid.substring(0, 1), videoid));
		TestApp.surface(c.get().mMajorVideo.getTextureView());
		for (int i = 0; i < 300 && c.get().findViewById(R.id.init_loading).getVisibility() != View.GONE; i++)
			TestApp.idle(20);
		// The goods list is its own request: a seek before it lands locates no hotspot.
		Object goods = ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(c.get(), "mDispatcher"), "mControllerList")).get(2);
		for (int i = 0; i < 300 && ReflectionHelpers.getField(goods, "mGoodsData") == null; i++)
			TestApp.idle(20);
		return c;
	}

	private View view(int id) {
		return player.get().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The device draws a frame of the window. */
	private void frame() {
		View decor = player.get().getWindow().getDecorView();
		if (screen == null)
			screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
	}

	/** Time passes on the clock alone (animations, no network); the device draws a frame before and after. */
	private void frames(long ms) {
		frame();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		frame();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tapAt(float x, float y) {
		View decor = player.get().getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Drags the seek bar to percent of the video. */
	private void seek(int percent) {
		SeekBar bar = (SeekBar) view(R.id.skbProgress);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(percent);
		l.onStopTrackingTouch(bar);
		TestApp.idle(100);
	}

	private GoodsHotpotView hotspot() {
		ViewGroup goods = (ViewGroup) view(R.id.goods_root);
		for (int i = 0; i < goods.getChildCount(); i++)
			if (goods.getChildAt(i) instanceof GoodsHotpotView)
				return (GoodsHotpotView) goods.getChildAt(i);
		return null;
	}

	private CardGoods card() {
		ViewGroup goods = (ViewGroup) view(R.id.goods_root);
		for (int i = 0; i < goods.getChildCount(); i++)
			if (goods.getChildAt(i) instanceof CardGoods)
				return (CardGoods) goods.getChildAt(i);
		return null;
	}

	/** Centre and count of the pixels one frame of the hotspot paints: {x, y, n}. */
	private long[] hotspotPaint() {
		View h = hotspot();
		Bitmap b = Bitmap.createBitmap(h.getWidth(), h.getHeight(), Bitmap.Config.ARGB_8888);
		h.draw(new Canvas(b));
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		long sx = 0, sy = 0, n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (Color.alpha(px[y * b.getWidth() + x]) != 0) {
					sx += x;
					sy += y;
					n++;
				}
		return n == 0 ? new long[] {-1, -1, 0} : new long[] {sx / n, sy / n, n};
	}

	/** Pauses at 21.6 s (12 % of 180 s), inside the piece of g101, and taps the hotspot where it is drawn. */
	private void openCard() {
		view(R.id.playController).performClick();
		seek(12);
		frame();
		long[] at = hotspotPaint();
		tapAt(at[0], at[1]);
		frames(300);
	}

	/** Plays the last 1.8 s of the video (from 99 %) until it ends. */
	private void playToTheEnd() {
		view(R.id.playController).performClick();
		seek(99);
		for (int i = 0; i < 200 && Boolean.TRUE.equals(view(R.id.playController).getTag(R.id.play_state)); i++)
			TestApp.idle(50);
		frames(50);
	}

	private void tapFavour() {
		view(R.id.card_goods_favor).performClick();
		frames(700);
	}

	/** Logs in as the app does after a weixin login: the server's member, kept by UserUtil. */
	private void login() {
		final Context ctx = RuntimeEnvironment.getApplication();
		final boolean[] done = new boolean[1];
		UserUtil.doWechatLogin(ctx, "wx-" + UUID.randomUUID(), new Response.Listener<WXLoginModel>() {
			public void onStart() {
			}

			public void onResponse(WXLoginModel response) {
				UserUtil.saveInstance(ctx, response.data);
				done[0] = true;
			}

			public void onErrorResponse(VolleyError error) {
				throw new IllegalStateException(error);
			}
		});
		for (int i = 0; i < 300 && !done[0]; i++)
			TestApp.idle(10);
		assertTrue(UserUtil.isUserLogin());
	}

	/** The member's favourites of video 1001 on the server. */
	private List<String> serverFavourites() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "com.dravidor.goods.favoritesGoodsList");
		params.put("showid", "1");
		params.put("videoid", "1001");
		final GoodsFavorListModel[] got = new GoodsFavorListModel[1];
		CommonDataLoader.getInstance(RuntimeEnvironment.getApplication()).startCacheLoader("",
				new GewaraJSONRequest<GoodsFavorListModel>(GoodsFavorListModel.class, params, new Response.Listener<GoodsFavorListModel>() {
					public void onStart() {
					}

					public void onResponse(GoodsFavorListModel response) {
						got[0] = response;
					}

					public void onErrorResponse(VolleyError error) {
						throw new IllegalStateException(error);
					}
				}), true);
		for (int i = 0; i < 300 && got[0] == null; i++)
			TestApp.idle(10);
		assertTrue(got[0].success());
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < got[0].getSize(); i++)
			ids.add(got[0].get(i)._id);
		return ids;
	}

	private List<String> listRows() {
		ViewGroup rows = (ViewGroup) view(R.id.list_content);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++)
			ids.add((String) rows.getChildAt(i).getTag());
		return ids;
	}

	private String badge() {
		View b = view(R.id.list_badge);
		return b.getVisibility() == View.VISIBLE ? text(R.id.badge_txt) : "";
	}

	@Test
	public void aGoodsPieceShowsAPulsingHotspotAlongItsTrackAndATapOpensTheCard() {
		view(R.id.playController).performClick();
		seek(12);
		// The track of g101 goes from (0.3, 0.4) at 20 s to (0.5, 0.45) at 26 s; the circle is drawn 100 px up-left of it.
		long[] a = hotspotPaint();
		assertEquals(1280 * (0.3 + 0.2 * 1.6 / 6) - 100, a[0], 3);
		assertEquals(720 * (0.4 + 0.05 * 1.6 / 6) - 100, a[1], 3);
		for (int i = 0; i < 8; i++)
			hotspotPaint();
		assertTrue("the ripple grows", hotspotPaint()[2] > a[2]);
		seek(14);
		long[] b = hotspotPaint();
		assertEquals(1280 * (0.3 + 0.2 * 5.2 / 6) - 100, b[0], 3);
		assertEquals(720 * (0.4 + 0.05 * 5.2 / 6) - 100, b[1], 3);

		tapAt(b[0], b[1]);
		frames(300);
		CardGoods card = card();
		assertNotNull(card);
		assertEquals(1f, card.getAlpha(), 0.01);
		// at 25.2 s the card stands where its route of 20 s puts it, (0.2, 0.2), not yet at that of 26 s
		assertEquals(256, card.getLeft());
		assertEquals(144, card.getTop());
		assertNotNull(((ImageView) view(R.id.card_goods_logo)).getDrawable());
		assertEquals("主持人同款外套", text(R.id.card_goods_title));
		assertEquals("林夏开场穿的那件", text(R.id.card_goods_content));
		assertEquals("¥299", text(R.id.card_goods_price));
		assertEquals("收藏", text(R.id.card_goods_favor));
	}

	@Test
	public void favouringStoresItOnTheServerFliesThePictureToTheListAndASecondTapUndoesIt() {
		login();
		openCard();
		ViewGroup goods = (ViewGroup) view(R.id.goods_root);
		final View[] flown = new View[1];
		goods.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
			}

			public void onChildViewRemoved(View parent, View child) {
				if (child instanceof ImageView)
					flown[0] = child;
			}
		});
		view(R.id.card_goods_favor).performClick();
		frames(700);
		// The picture flew from the card and went away at the list's icon, shrunk to nothing.
		assertNotNull(flown[0]);
		assertEquals(0f, flown[0].getScaleX(), 0.05);
		Rect icon = new Rect();
		view(R.id.list_icon).getGlobalVisibleRect(icon);
		icon.inset(-icon.width() / 2, -icon.height() / 2);
		assertTrue(flown[0].getLeft() + "," + flown[0].getTop() + " not at " + icon, icon.contains(flown[0].getLeft(), flown[0].getTop()));

		assertEquals("已收藏", text(R.id.card_goods_favor));
		assertEquals(View.VISIBLE, view(R.id.favor_list).getVisibility());
		assertEquals("[g101]", listRows().toString());
		assertEquals("1", badge());
		assertEquals("[g101]", serverFavourites().toString());

		tapFavour();
		assertEquals("收藏", text(R.id.card_goods_favor));
		assertEquals("[]", listRows().toString());
		assertEquals("[]", serverFavourites().toString());
	}

	@Test
	public void theListIconOpensAndClosesTheList() {
		openCard();
		tapFavour();
		view(R.id.list_icon).performClick();
		frames(600);
		assertEquals(View.VISIBLE, view(R.id.list_bg).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.list_scroll).getVisibility());
		assertEquals("主持人同款外套", ((TextView) view(R.id.goods_des)).getText().toString());
		assertNull("the card went", card());
		view(R.id.list_icon).performClick();
		frames(600);
		assertEquals(View.GONE, view(R.id.list_bg).getVisibility());
		assertEquals(View.GONE, view(R.id.list_scroll).getVisibility());
	}

	@Test
	public void theCartAtTheEndListsTheCollectedGoodsAndATapClosesIt() {
		openCard();
		tapFavour();
		playToTheEnd();
		View cart = view(R.id.favor_cart);
		assertEquals(View.VISIBLE, cart.getVisibility());
		assertEquals("您的欲望清单 (1)", text(R.id.cart_title));
		assertEquals(1, ((ViewGroup) view(R.id.cart_list)).getChildCount());
		assertEquals("主持人同款外套", text(R.id.cart_des));
		cart.performClick();
		assertEquals(View.GONE, cart.getVisibility());
	}

	/** Slip: opening the list with no card shown left the card animation flagged, so later cards stayed invisible. */
	@Test
	public void aCardOpenedAfterTheListWasOpenedWithNoCardIsVisible() {
		openCard();
		tapFavour();
		card().performClick(); // a tap on the card closes it
		frames(300);
		view(R.id.list_icon).performClick();
		frames(600);
		view(R.id.list_icon).performClick();
		frames(600);
		long[] at = hotspotPaint();
		tapAt(at[0], at[1]);
		frames(300);
		assertEquals(1f, card().getAlpha(), 0.01);
	}

	/** Slip: a picture flown while another still flew left the first behind, and the second then crashed. */
	@Test
	public void twoPicturesFlyingAtOnceBothGo() {
		openCard();
		GoodsHotpotLayout goods = (GoodsHotpotLayout) view(R.id.goods_root);
		goods.anim(600, 300, 100, 100, "/img/goods-g101.png?w=200&h=200");
		frames(100);
		goods.anim(600, 300, 100, 100, "/img/goods-g101.png?w=200&h=200");
		frames(800);
		for (int i = 0; i < goods.getChildCount(); i++)
			assertTrue(goods.getChildAt(i).getClass() != ImageView.class);
	}

	/** Slip: the cart added every goods again each time it opened. */
	@Test
	public void theCartListsEachGoodsOnceHoweverOftenItOpens() {
		openCard();
		tapFavour();
		for (int i = 0; i < 2; i++) {
			playToTheEnd();
			assertEquals(View.VISIBLE, view(R.id.favor_cart).getVisibility());
			view(R.id.favor_cart).performClick();
		}
		assertEquals(1, ((ViewGroup) view(R.id.cart_list)).getChildCount());
		assertEquals("您的欲望清单 (1)", text(R.id.cart_title));
	}

	/** Slip: saved favourites were read before they were restored. They are kept per video. */
	@Test
	public void theFavouritesOfAVideoComeBackWhenItIsReopened() {
		openCard();
		tapFavour();
		player.get().onBackPressed();
		player.pause().stop().destroy();
		player = open("2001");
		assertEquals(View.GONE, view(R.id.favor_list).getVisibility());
		player.get().onBackPressed();
		player.pause().stop().destroy();
		player = open("1001");
		frames(100);
		assertEquals(View.VISIBLE, view(R.id.favor_list).getVisibility());
		assertEquals("[g101]", listRows().toString());
		assertEquals("1", badge());
	}
}
