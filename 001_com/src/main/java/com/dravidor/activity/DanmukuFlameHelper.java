/*
 * Wraps a DanmakuFlameMaster view for scrolling comments. Call init first to build the display
 * context, then call startDanmaku to prepare the view with a parser read from a raw resource.
 * Message models arriving before the view is prepared are queued in mTemp; the prepared callback
 * sets mIsPrepared and replays them, both under the mTemp lock, so no model is lost between the
 * check and the flush. After preparation each model's items are added on a new thread, timed by
 * their video time, while pause, resume, seek and release follow the host's lifecycle.
 */
package com.dravidor.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.dravidor.R;
import com.dravidor.model.MessageItem;
import com.dravidor.model.MessageModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;
import master.flame.danmaku.danmaku.util.IOUtils;

public class DanmukuFlameHelper {

	private DanmakuContext mContext;
	private BaseDanmakuParser mParser;
	private IDanmakuView mDanmakuView;
	private AtomicBoolean mIsPrepared = new AtomicBoolean(false);
	private List<MessageModel> mTemp = new ArrayList<MessageModel>();

	/**
	 * A null stream yields a parser whose parse returns an empty Danmakus, so prepare still
	 * succeeds with no preloaded comments. A load failure is only printed, and the parser is still
	 * built from whatever data source the loader holds.
	 */
	private BaseDanmakuParser createParser(InputStream stream) {

		if (stream == null) {
			return new BaseDanmakuParser() {

				@Override
				protected Danmakus parse() {
					return new Danmakus();
				}
			};
		}

		ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

		try {
			loader.load(stream);
		} catch (IllegalDataException e) {
			e.printStackTrace();
		}
		BaseDanmakuParser parser = new BiliDanmukuParser();
		parser.load(loader.getDataSource());
		return parser;

	}

	/**
	 * Adapter for Spanned comment text: on a new thread it fetches a remote icon once, caches it
	 * in mDrawable, then replaces the comment text with an image span and redraws that one
	 * comment.
	 */
	private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

		private Drawable mDrawable;

		@Override
		public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
			if (danmaku.text instanceof Spanned) {
				// 在线程中加载远程图片并替换为图文混排的文本
				new Thread() {

					@Override
					public void run() {
						InputStream stream = null;
						Drawable drawable = mDrawable;
						if (drawable == null) {
							String url = "http://www.bilibili.com/favicon.ico";
							URL iconUrl;
							try {
								iconUrl = new URL(url);
								stream = iconUrl.openConnection().getInputStream();
								drawable = BitmapDrawable.createFromStream(stream, "bitmap");
								mDrawable = drawable;
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								IOUtils.closeQuietly(stream);
							}
						}
						if (drawable != null) {
							// Fixed 100x100 bounds; ImageSpan needs bounds set to measure and draw
							// the drawable.
							drawable.setBounds(0, 0, 100, 100);
							SpannableStringBuilder spannable = createSpannable(drawable);
							danmaku.text = spannable;
							if (mDanmakuView != null) {
								mDanmakuView.invalidateDanmaku(danmaku, false);
							}
						}
					}
				}.start();
			}
		}

		@Override
		public void releaseResource(BaseDanmaku danmaku) {
		}
	};

	/**
	 * The image span covers the 6-character placeholder word; the appended text stays plain, and a
	 * translucent background spans the whole result.
	 */
	private SpannableStringBuilder createSpannable(Drawable drawable) {
		String text = "bitmap";
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
		ImageSpan span = new ImageSpan(drawable);
		spannableStringBuilder.setSpan(span, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.append("\u56fe\u6587\u6df7\u6392");
		spannableStringBuilder.setSpan(new BackgroundColorSpan(Color.parseColor("#8A2233B1")), 0,
				spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return spannableStringBuilder;
	}

	/**
	 * Must run before startDanmaku or either addDanmaku, since those read mContext. Scrolling
	 * comments are capped at 5 lines, and overlap is prevented for scrolling and fixed-top types.
	 */
	public void init(IDanmakuView view) {
		mDanmakuView = view;
		HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
		maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行

		// 设置是否禁止重叠
		HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
		overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
		overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

		mContext = DanmakuContext.create();
		mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3)
				.setDuplicateMergingEnabled(false)
				.setScrollSpeedFactor(1.2f)
				.setScaleTextSize(1.2f)
				.setCacheStuffer(new SpannedCacheStuffer(), mCacheStufferAdapter) // 图文混排使用SpannedCacheStuffer
				.setMaximumLines(maxLinesPair).preventOverlapping(overlappingEnablePair);
	}

	public void startDanmaku(Context c) {
		if (mDanmakuView != null) {
			mDanmakuView.setVisibility(View.VISIBLE);
			// Parsing the bundled comment_new resource gives the preloaded comments; prepare runs
			// asynchronously and reports back through prepared.
			mParser = createParser(c.getResources().openRawResource(R.raw.comment_new));
			mDanmakuView.setCallback(new DrawHandler.Callback() {
				@Override
				public void updateTimer(DanmakuTimer timer) {

				}

				@Override
				public void drawingFinished() {

				}

				@Override
				public void danmakuShown(BaseDanmaku danmaku) {

				}

				@Override
				public void prepared() {
					mDanmakuView.start();
					// Comments queued before preparation are loaded now.
					synchronized (mTemp) {
						mIsPrepared.set(true);
						// importDanmuMap now sees mIsPrepared true, so each queued model goes
						// straight to its own import thread; the lock is reentrant, so this nested
						// entry does not block.
						for (MessageModel model : mTemp)
							importDanmuMap(model);
					}
				}
			});
			mDanmakuView.prepare(mParser, mContext);
			mDanmakuView.showFPS(false);
			mDanmakuView.enableDanmakuDrawingCache(true);
		}
	}

	public void onPause() {
		if (mDanmakuView != null && mDanmakuView.isPrepared()) {
			mDanmakuView.pause();
		}
	}

	public void onResume() {
		// Resumes only a prepared view that is actually paused, so a second call does nothing.
		if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
			mDanmakuView.resume();
		}
	}

	/**
	 * Seek failures are printed and ignored so playback seeking continues without comments in
	 * sync.
	 */
	public void onSeek(long position) {
		try {
			if (mDanmakuView != null) {
				mDanmakuView.seekTo(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onDestroy() {
		if (mDanmakuView != null) {
			// Release then null, so the null checks in the other lifecycle methods skip a released
			// view.
			mDanmakuView.release();
			mDanmakuView = null;
		}
	}

	public void onBackPressed() {
		if (mDanmakuView != null) {
			mDanmakuView.release();
			mDanmakuView = null;
		}
	}

	public void addDanmaku() {
		if (mDanmakuView != null && mDanmakuView.isPrepared()) {
			// Appending System.nanoTime keeps each test comment's text distinct.
			addDanmaku("\u8fd9\u662f\u4e00\u6761\u5f39\u5e55" + System.nanoTime(), true);
		}
	}

	public void addDanmaku(String content, boolean isLive) {
		try {
			BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
			if (danmaku != null && mDanmakuView != null) {
				danmaku.text = content;
				danmaku.padding = 5;
				danmaku.priority = 1;
				danmaku.isLive = isLive;
				danmaku.textColor = Color.WHITE;
				// Stamped with the view's current time so a new comment appears immediately rather
				// than at a past or future position.
				danmaku.time = mDanmakuView.getCurrentTime();
				danmaku.textSize = 45;
				danmaku.borderColor = Color.WHITE;
				danmaku.padding = 10;
				danmaku.radius = 5;
				mDanmakuView.addDanmaku(danmaku);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void importDanmu(MessageItem message) {
		if (message != null) {
			try {
				BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
				if (danmaku != null && mDanmakuView != null) {
					danmaku.text = message.content;
					danmaku.padding = 5;
					danmaku.priority = 1;
					danmaku.isLive = true;
					danmaku.textColor = Color.WHITE;
					// Uses the message's own video time, so imported history appears when playback
					// reaches that point.
					danmaku.time = message.videoTime;
					danmaku.textSize = 45;
					mDanmakuView.addDanmaku(danmaku);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void importDanmuMap(final MessageModel model) {
		if (model != null) {
			// Before preparation every model is held, in arrival order.
			synchronized (mTemp) {
				// Check and add happen under the same lock used by prepared, so a model is either
				// queued before the flush or sees the prepared flag.
				if (!mIsPrepared.get()) {
					mTemp.add(model);
					return;
				}
			}

			new Thread(new Runnable() {

				@Override
				public void run() {
					// A model with null data is accepted and adds nothing.
					if (model.data != null) {
						for (MessageItem message : model.data) {
							importDanmu(message);
						}
					}

				}
			}).start();
		}
	}

	public void hide() {
		mDanmakuView.hide();
	}

	public void show() {
		mDanmakuView.show();
	}

	public boolean isOn() {
		return mDanmakuView.isShown();
	}
}
