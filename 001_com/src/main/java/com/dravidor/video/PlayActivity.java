/*
 * Plays one channel's video full screen, with an overlay of tool bars, goods cards, a favourites
 * list and a cart. The channel comes from the intent, or is fetched by show id, before initContent
 * builds the video helper, the PlayController and the CardControllerDispatcher. A Handler carries
 * the tool bar show and hide requests, and mAnimating blocks new requests until PlayController
 * reports the new state through onUpdateToolState. Callbacks from the video helper drive the
 * progress bar, card loading and the stall spinner. Window focus changes pause and resume
 * playback, and cleanup runs on back press and again in onDestroy.
 */
package com.dravidor.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.BaseFragmentActivity;
import com.dravidor.R;
import com.dravidor.control.CardControllerDispatcher;
import com.dravidor.control.DataManager;
import com.dravidor.control.IMajorVideoHelper;
import com.dravidor.control.MajorTextureVideoHelper;
import com.dravidor.control.MajorTextureVideoHelperEx;
import com.dravidor.model.ChannelDetailModel;
import com.dravidor.model.GoodsItem;
import com.dravidor.model.TimeLineData;
import com.dravidor.model.TimeLineModel;
import com.dravidor.multiscreen.CameraCardView;
import com.dravidor.multiscreen.MultiCameraView;
import com.dravidor.net.CommonDataLoader;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.utils.BlurUtil;
import com.dravidor.utils.UserUtil;
import com.dravidor.views.FavorCart;
import com.dravidor.views.FavorList;
import com.dravidor.views.GoodsHotpotLayout;
import com.dravidor.views.TouchableProgress;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.utils.AppUtil;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.SysUtil;
import com.telmetor.bnf.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlayActivity extends BaseFragmentActivity {
	public static final String TAG = "PlayActivity";
	/**
	 * Created in start(), so it stays null until initContent runs; the dispatcher callbacks and
	 * the focus handler check it for null.
	 */
	private IMajorVideoHelper mMajorVideoHelper;
	private ChannelDetail mChannel;
	private TimeLineData mData;
	/**
	 * Position from the previous updatePlay report; the same value reported twice counts as a
	 * stall and shows the loading indicator.
	 */
	private long lastPosition = 0l;
	private ImageView mBgImg;
	private TextView mVideoTips;
	private FavorList mFavorList;
	public static final String CHANNEL_ITEM = "CHANNEL_ITEM";
	private CardControllerDispatcher mDispatcher;
	/**
	 * Tracks tool bar visibility as PlayController reports it; it starts true, so the first tap on
	 * the root hides the tools.
	 */
	private AtomicBoolean mToolVisible = new AtomicBoolean(true);
	/**
	 * Set before each tool bar transition and cleared in onUpdateToolState; while it is set, the
	 * handler drops show and hide messages instead of deferring them.
	 */
	private AtomicBoolean mAnimating = new AtomicBoolean(false);
	/**
	 * Set on the first call of removeLoadint and cleared only when the fade ends, so repeated
	 * calls do nothing while the fade runs.
	 */
	private AtomicBoolean mLoadintAnimating = new AtomicBoolean(false);
	/**
	 * Set in onResume when the tools were forced visible for a paused video; the next start
	 * callback queues the auto-hide and clears it.
	 */
	private AtomicBoolean mRestartToolVisibilityLooper = new AtomicBoolean(false);
	private FavorCart mFavorCart;
	private MultiCameraView mMultiCameraView;
	private TouchableProgress mTouchProgress;
	private GoodsHotpotLayout mGoodsLayout;
	private View mViewRoot;
	private View mInitLoading;
	public CameraCardView mMajorVideo;
	/**
	 * CODE_SHOW calls manageToolVisibleState(false), CODE_HIDE calls it with true, and
	 * CODE_HIDE_TOOLS uses the two-argument form with (true, false).
	 */
	private static final int CODE_SHOW = 1;
	private static final int CODE_HIDE = 2;
	private static final int CODE_HIDE_TOOLS = 3;
	/**
	 * Delay in milliseconds before the tool bars auto-hide.
	 */
	private static final int TOOL_DURATION = 5000;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message that arrives during a transition is lost, not queued, so a caller that
			// needs the change must send it again.
			if (mAnimating.get())
				return;
			switch (msg.what) {
			case CODE_SHOW:
				mAnimating.set(true);
				mPlayController.manageToolVisibleState(false);
				break;
			case CODE_HIDE:
				mAnimating.set(true);
				mPlayController.manageToolVisibleState(true);
				break;
			case CODE_HIDE_TOOLS:
				mAnimating.set(true);
				mPlayController.manageToolVisibleState(true, false);
				break;
			}
		}
	};
	/**
	 * Stays false until updatePlay first reports a position above 100; until then seeking, danmu,
	 * progress updates and endPlay handling are all held back.
	 */
	private boolean canDrag = false;
	public static final String SHOWID = "SHOWID";
	/**
	 * Cleared in onResume and onPause, so the next focus change is only recorded and does not
	 * pause or play.
	 */
	private AtomicBoolean mInvokeWindowFocusChanged = new AtomicBoolean(true);
	/**
	 * Null until the first onWindowFocusChanged call; hasFocused reports false while it is null.
	 */
	private AtomicBoolean mFocusState = null;
	/**
	 * True only when a focus loss paused a video that was playing, so regaining focus resumes only
	 * playback that this activity paused.
	 */
	private AtomicBoolean mFocusSwitchEnable = new AtomicBoolean(false);
	private PlayController mPlayController;
	private BroadcastReceiver brr;
	/**
	 * Blank URLs are skipped. The image is requested at 400 by 400 and blurred, and if blurring
	 * throws, the unblurred bitmap is shown instead.
	 */
	private void loadBgBitmap(String url) {
		if (!StringUtils.isBlank(url))
			CommonDataLoader.getInstance(getApplicationContext()).startImageRequest(url, 400, 400, new BitmapListener() {
				@Override
				public void onResponse(Bitmap response) {
					try {
						mBgImg.setImageBitmap(BlurUtil.apply(PlayActivity.this, response));
					} catch (Exception e) {
						e.printStackTrace();
						mBgImg.setImageBitmap(response);
					}
				}
			});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.keepScreenOn(this);
		// 设置沉浸式状态栏
		AppUtil.setTranslucentStatus(this, true);
		Utils.Log(TAG, "oncreateeeee====================================");
		if (null != savedInstanceState)
			Utils.Log(TAG, "create====================================" + savedInstanceState.get("hello"));
		int mStatusBarHeight = SysUtil.getStatusBarHeight(this);
		mChannel = (ChannelDetail) getIntent().getSerializableExtra(CHANNEL_ITEM);
		setContentView(R.layout.activity_aube_play);
		mBgImg = (ImageView) findViewById(R.id.aube_bg);
		mVideoTips = (TextView) findViewById(R.id.video_tips);
		View mStatusBar = findViewById(R.id.status_bar);
		((LinearLayout.LayoutParams) mStatusBar.getLayoutParams()).height = mStatusBarHeight;
		mFavorList = (FavorList) findViewById(R.id.favor_list);
		mFavorList.setAnchor(findViewById(R.id.playerTopLayout));
		mInitLoading = findViewById(R.id.init_loading);

		mFavorCart = (FavorCart) findViewById(R.id.favor_cart);
		mMultiCameraView = (MultiCameraView) findViewById(R.id.transition_video);
		mViewRoot = findViewById(R.id.root);
		mGoodsLayout = (GoodsHotpotLayout) findViewById(R.id.goods_root);
		mViewRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manageTools();
			}
		});
		mTouchProgress = (TouchableProgress) findViewById(R.id.progress_indicator);
		registBrr();
		if (null == mChannel) {
			loadChannelDetail((String) getIntent().getSerializableExtra(SHOWID));
		} else
			initContent();
	}

	/**
	 * start must run before the dispatcher is built, because the dispatcher callbacks forward to
	 * mPlayController. The first auto-hide of the tool bars is scheduled TOOL_DURATION after
	 * setup.
	 */
	private void initContent() {
		start(false);
		reloadGoods();
		mDispatcher = new CardControllerDispatcher(this, findViewById(R.id.root), mData, mChannel, new CardControllerDispatcher.IControllerCallback() {
			@Override
			public void manageTopBar(boolean show) {
			}

			@Override
			public void onGoodsAdd(List<GoodsItem> items) {
				// Null or empty lists are ignored; otherwise the items join the favourites list
				// and the auto-hide timer restarts from now.
				if (null == items || items.size() == 0)
					return;
				mFavorList.addItems(items, true);
				mHandler.removeMessages(CODE_HIDE);
				mHandler.sendEmptyMessageDelayed(CODE_HIDE, TOOL_DURATION);
			}

			@Override
			public void managerTools() {
				manageTools();
			}

			@Override
			public void reserveFullScreen(boolean is) {
				mPlayController.reserveFullScreen(is);
			}

			@Override
			public void toFullScreen(String title) {
				mPlayController.toFullScreen(title);
			}

			@Override
			public void cancelGoods(String goodsId) {
				mFavorList.remove(goodsId);
			}
			
			@Override
			public void updateTitle(String title) {
				mPlayController.updateTitle(title);
			}

			@Override
			public void setBg(String url) {
				loadBgBitmap(url);
			}

			@Override
			public void manageProgress(boolean isFastForward, float percent, boolean isEnd) {
				mPlayController.manageProgress(isFastForward, percent, isEnd);
			}

			@Override
			public long getCurrentProgress() {
				// Reports 0 for progress and duration while the helper is null.
				return mMajorVideoHelper != null ? mMajorVideoHelper.getCurrentProgress() : 0;
			}

			@Override
			public long getDuration() {
				return mMajorVideoHelper != null ? mMajorVideoHelper.getDuration() : 0;
			}

			@Override
			public int[] getCartLocation() {
				return mPlayController.getCartLocation();
			}

			@Override
			public void showTools(int dur) {
				manageTools(dur);
			}

			@Override
			public void cancelSeek() {
				mPlayController.cancelSeek();
			}

			@Override
			public void hideFavorCart() {
				hideFavorCartIfVisible();
			}

			@Override
			public void videoTipsIn(String str) {
				videoTxtTipsIn(str);
			}

			@Override
			public void videoTipsOut() {
				videoTxtTipsOut();
			}
		});
		mDispatcher.initData(0, true, true);
		if (mData != null) {
			loadBgBitmap(mData.getBgUrl());
		}
		mHandler.sendEmptyMessageDelayed(CODE_HIDE, TOOL_DURATION);
	}

	private void hideFavorCartIfVisible() {
		if (mFavorList != null && mFavorList.isShowing())
			mFavorList.hideList();
	}

	/**
	 * When a LOGIN_SUCCESS broadcast arrives, danmu writing opens one second later. The delayed
	 * runnable is dropped if onDestroy clears the handler first.
	 */
	private void registBrr() {
		brr = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("LOGIN_SUCCESS".equalsIgnoreCase(intent.getAction())) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPlayController.toWriteDammu(true);
						}
					}, 1000);
				}
			}
		};
		IntentFilter ifr = new IntentFilter();
		ifr.addAction("LOGIN_SUCCESS");
		registerReceiver(brr, ifr);
	}

	/**
	 * Restores the goods saved for this video id in DataManager, then adds each one to the
	 * favourites list with the flag false, where onGoodsAdd passes true.
	 */
	private void reloadGoods() {
		DataManager.getInstance(this).restore(mChannel.videoid);
		Iterator<Map.Entry<String, GoodsItem>> itr = DataManager.getInstance(this).goodsIterator();
		for (; itr.hasNext();) {
			Map.Entry<String, GoodsItem> e = itr.next();
			mFavorList.addItem(e.getValue(), false);
		}
	}

	/**
	 * A tap first closes the first open layer it finds, in this order: keyboard, resolution
	 * selector, goods view, favourites list, cart. Only when none is open does it toggle the
	 * tools. It cancels any pending show or hide, then hides at once if the tools are visible;
	 * otherwise it shows them and schedules a hide after TOOL_DURATION.
	 */
	private void manageTools() {
		if (null != mPlayController) {
			if (mPlayController.isKeyboardOn()) {
				mPlayController.hideKeyboard();
				return;
			}
			if (mPlayController.hideResolutionSelector())
				return;
		}
		if (mGoodsLayout.goodsViewRemoveable())
			return;
		if (mFavorList.isShowing()) {
			mFavorList.hideList();
			return;
		}
		if (mFavorCart.getVisibility() == View.VISIBLE) {
			mFavorCart.setVisibility(View.GONE);
			return;
		}
		mHandler.removeMessages(CODE_SHOW);
		mHandler.removeMessages(CODE_HIDE);
		if (mToolVisible.get())
			mHandler.sendEmptyMessage(CODE_HIDE);
		else {
			mHandler.sendEmptyMessage(CODE_SHOW);
			mHandler.sendEmptyMessageDelayed(CODE_HIDE, TOOL_DURATION);
		}
	}

	/**
	 * Acts only while the tools are hidden. Unlike the no-argument form it keeps pending messages,
	 * so an earlier CODE_HIDE can still fire before dur ends.
	 */
	private void manageTools(int dur) {
		if (!mToolVisible.get()) {
			mHandler.sendEmptyMessage(CODE_SHOW);
			mHandler.sendEmptyMessageDelayed(CODE_HIDE, dur);
		}
	}

	private void videoTxtTipsIn(String str) {
		// A tip already on screen keeps its text, and the new string is dropped.
		if (mVideoTips.getVisibility() != View.VISIBLE) {
			mVideoTips.setText(str);
			// Slides up from its own height to 0 over 300 ms. The slide-out is posted with
			// mVideoTips as the token, 3 seconds after the animation starts.
			ObjectAnimator o = ObjectAnimator.ofFloat(mVideoTips, "translationY", mVideoTips.getHeight(), 0);
			o.setDuration(300);
			o.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					mVideoTips.setVisibility(View.VISIBLE);
					mHandler.postAtTime(new Runnable() {
						@Override
						public void run() {
							videoTxtTipsOut();
						}
					}, mVideoTips, SystemClock.uptimeMillis() + 3000);
				}
			});
			o.start();
		}
	}

	private void videoTxtTipsOut() {
		// Cancels the tip's pending slide-out only (posted with mVideoTips as its token).
		mHandler.removeCallbacksAndMessages(mVideoTips);
		// Slides down by its own height and ends INVISIBLE, not GONE, so the view keeps its layout
		// size for the next slide-in.
		if (mVideoTips.getVisibility() == View.VISIBLE) {
			ObjectAnimator o = ObjectAnimator.ofFloat(mVideoTips, "translationY", 0, mVideoTips.getHeight());
			o.setDuration(300);
			o.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mVideoTips.setVisibility(View.INVISIBLE);
				}
			});
			o.start();
		}
	}

	/**
	 * Adds a CameraCardView that fills the MultiCameraView. The edition flag picks
	 * MajorTextureVideoHelperEx over MajorTextureVideoHelper, and initContent passes false.
	 */
	private void start(boolean edition) {
		mMajorVideo = new CameraCardView(this);
		mMultiCameraView.addView(mMajorVideo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (edition)
			mMajorVideoHelper = new MajorTextureVideoHelperEx(mMajorVideo.getTextureView(), this, mChannel.videono);
		else
			mMajorVideoHelper = new MajorTextureVideoHelper(mMajorVideo.getTextureView(), this, mChannel.videono);
		
		mMajorVideo.setHelper(mMajorVideoHelper);
		mMajorVideo.setIVideoParentConnector(mMultiCameraView);
		mMajorVideoHelper.setPlayCallback(new IMajorVideoHelper.IPlayCallback() {
			@Override
			public void startPlay() {
				mMajorVideo.onVideoPrepared();
				mPlayController.updateState(true);
			}

			@Override
			public void endPlay() {
				if (!canDrag)
					return;
				hideLoading();
				mDispatcher.endPlay();
				mPlayController.endPlay();
				showCart();
			}

			@Override
			public void updatePlay(long position, long duration) {
				// The first position above 100 enables the seek bar, starts danmu and fades out
				// the initial loading view, all once.
				if (!canDrag && position > 100) {
					canDrag = true;
					mPlayController.enableSeekBar();
					mPlayController.startDanmu(PlayActivity.this);
					removeLoadint();
				}
				if (!canDrag)
					return;
				// When PlayController rejects the update, cards and the stall check are skipped
				// too.
				if (!mPlayController.updateProgress(position, duration))
					return;
				mDispatcher.loadCard(position);
				// an unchanged position means playback is stalled
				if (lastPosition == position) {
					// For example, two reports at 5000 show the spinner; a following report at
					// 5200 hides it and stores 5200.
					showLoading();
				} else {
					hideLoading();
					lastPosition = position;
				}
			}

			@Override
			public void updateBuffer(int b) {
				mPlayController.updateBuffer(b);
			}

			@Override
			public boolean hasFocused() {
				return null == mFocusState ? false : mFocusState.get();
			}

			@Override
			public void onError() {
				// The toast is posted to the UI thread, so the helper may report errors from
				// another thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.showToast(getApplicationContext(), "播放出错");
					}
				});
			}

			@Override
			public void clearLoading() {
				mMajorVideo.hideLoading();
			}

			@Override
			public void onReceiveDefinition(Map<String, Integer> def, int index) {
				mPlayController.setupResolutions(def, index);
			}
		});
		mPlayController = new PlayController(mTouchProgress, mMajorVideoHelper, mViewRoot, mChannel, new PlayController.IPlayController() {

			@Override
			public void finish() {
				onBackPressed();
			}
			@Override
			public void reverseFromFullScreen() {
				if (null == mDispatcher)
					return;
				mDispatcher.reverseFromFullScreen();
			}
			@Override
			public void onUpdateToolState(boolean isShow) {
				// Clearing mAnimating here is what lets the handler accept the next show or hide.
				mToolVisible.set(isShow);
				mAnimating.set(false);
			}

			@Override
			public void pause() {
				mDispatcher.pause();
			}

			@Override
			public void start() {
				mDispatcher.start();
				// After a resume that forced the tools visible, the auto-hide is queued once when
				// playback starts again.
				if (mRestartToolVisibilityLooper.get()) {
					mHandler.sendEmptyMessageDelayed(CODE_HIDE, TOOL_DURATION);
					mRestartToolVisibilityLooper.set(false);
				}
			}

			@Override
			public boolean isSoundOn() {
				return mMajorVideoHelper.isSoundOn();
			}

			@Override
			public void manageSound(boolean on) {
				mMajorVideoHelper.manageSound(on);
			}

			@Override
			public void removeHideMessage() {
				mHandler.removeMessages(CODE_HIDE);
			}

			@Override
			public void sendHideMessage() {
				mHandler.removeMessages(CODE_HIDE);
				mHandler.sendEmptyMessageDelayed(CODE_HIDE, TOOL_DURATION);
			}

			@Override
			public boolean onBack() {
				return mDispatcher.onBack();
			}

			@Override
			public void doLogin() {
				UserUtil.wxLoginRequest(PlayActivity.this);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser, boolean fromTouch) {
				if (fromUser) {
					// Maps the seek bar value to a position, for example duration 120, progress 50
					// and max 100 give 120*50*1000/100 = 60000. Only touch-driven changes seek.
					progress = mChannel.duration * progress * 1000 / seekBar.getMax();
					if (fromTouch) {
						updatePlay(progress);
					}
				}
			}

			@Override
			public void updatePlay(long position) {
				// Resets the dispatcher's data at the new position and loads its card, then seeks
				// the video, the dispatcher and the danmu to the same position.
				mDispatcher.initData(position, true, false);
				mDispatcher.loadCard(position);
				mMajorVideoHelper.seekTo((int) position);
				mDispatcher.seek(position);
				mPlayController.seekDanmu(position);
			}

			@Override
			public void rescheduleHideMessage() {
				mHandler.removeMessages(CODE_HIDE);
				mHandler.sendEmptyMessageDelayed(CODE_HIDE, TOOL_DURATION);
			}

			@Override
			public void hideToolsBar() {
				mHandler.removeMessages(CODE_HIDE);
                // Hides the tools at once instead of waiting for the timer.
                mHandler.sendEmptyMessage(CODE_HIDE);
			}
			@Override
			public void clearHideMsg() {
				mHandler.removeMessages(CODE_HIDE);
				// Cancels the timed hide and sends CODE_HIDE_TOOLS, which is not among the codes
				// that manageTools and onPause remove.
				mHandler.sendEmptyMessage(CODE_HIDE_TOOLS);
			}

			@Override
			public void hideGoods() {
				if (mGoodsLayout != null)
					mGoodsLayout.hideGoods();
			}

			@Override
			public void manageFlingEvent(boolean enable) {
				if (mMultiCameraView != null) {
					mMultiCameraView.manageFlingEvent(enable);
				}
			}

			@Override
			public void changeDefinition(String des, int index) {
				// The new definition goes to both the main helper and the multi-camera view, and
				// the main card shows its loading indicator.
				mMajorVideoHelper.changeDefinition(des, index);
				mMultiCameraView.changeDefinition(des, index);
				mMajorVideo.showLoading();
			}

		});
	}


	@Override
	public void onBackPressed() {
		// Cleanup runs after super.onBackPressed, and any exception is swallowed.
		// The controller, the video helper and the dispatcher are destroyed here and again in
		// onDestroy, so each must tolerate a second call.
		super.onBackPressed();
		Utils.Log(TAG, "onback==============================");
		try {
			if (mChannel != null) {
				// Saves this video's goods so that reloadGoods can restore them on the next visit.
				DataManager.getInstance(this).save(mChannel.videoid);
			}
			if (mPlayController != null) {
				mPlayController.onDestroy();
			}
			if (mMajorVideoHelper != null) {
				mMajorVideoHelper.onDestroy();
			}
			if (mDispatcher != null) {
				mDispatcher.onDestroy();
			}
			// Cancels all pending HTTP requests, including the tagged channel and favourites
			// requests.
			CommonDataLoader.getInstance(this).cancelAllHttpRequest();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every pending message and runnable, including the tool timers, the tip slide-out
		// and the delayed danmu writer.
		mHandler.removeCallbacksAndMessages(null);
		if (mPlayController != null)
			mPlayController.onDestroy();
		if (mMajorVideoHelper != null)
			mMajorVideoHelper.onDestroy();
		if (mDispatcher != null)
			mDispatcher.onDestroy();
		// Unregisters the receiver that registBrr registered in onCreate.
		if (null != brr) {
			unregisterReceiver(brr);
		}
		Utils.Log(TAG, "ondestroy==============================");
	}

	public void showLoading() {
		mMajorVideo.showLoading();
	}

	public void hideLoading() {
		mMajorVideo.hideLoading();
	}

	public void showCart() {
		// Nothing is shown when fill returns false. Otherwise the cart fades in over 200 ms and
		// becomes visible as the animation starts.
		if (!mFavorCart.fill(DataManager.getInstance(this).goodsIterator()))
			return;
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		anim.setDuration(200);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mFavorCart.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		mFavorCart.startAnimation(anim);
	}

	private void removeLoadint() {
		if (mLoadintAnimating.get())
			return;
		mLoadintAnimating.set(true);
		// If the view is already hidden the flag stays set, so every later call returns early.
		if (mInitLoading.getVisibility() != View.VISIBLE)
			return;
		ObjectAnimator aim = ObjectAnimator.ofFloat(mInitLoading, "alpha", 1, 0);
		aim.setDuration(150);
		aim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mLoadintAnimating.set(false);
				mInitLoading.setVisibility(View.GONE);
			}
		});
		aim.start();
	}

	/**
	 * Without a channel it shows a toast and sends no request. Only a failed response shows its
	 * error message; a successful response and a network error show nothing.
	 */
	public void loadFavorGoods() {
		if (null == mChannel) {
			Utils.showToast(this, "没有节目");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "com.dravidor.goods.favoritesGoodsList");
		params.put("showid", mChannel.showid);
		params.put("videoid", mChannel.videoid);
		GewaraJSONRequest<TimeLineModel> req = new GewaraJSONRequest<TimeLineModel>(TimeLineModel.class, params,
				new Response.Listener<TimeLineModel>() {
					@Override
					public void onResponse(TimeLineModel response) {
						if (!response.success()) {
							Utils.showToast(PlayActivity.this, response.errormsg);
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onStart() {

					}
				});
		req.setTag(TAG);
		CommonDataLoader.getInstance(this).startCacheLoader("", req, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.Log(TAG, "resume==============================");
		mInvokeWindowFocusChanged.set(false);
		if (mPlayController != null) {
			// When playback is not running, the tools are forced visible by calling the controller
			// directly. mAnimating is set first, so handler messages wait for onUpdateToolState.
			if (!mPlayController.isPlaying()) {
				mAnimating.set(true);
				mPlayController.manageToolVisibleState(false);
				mRestartToolVisibilityLooper.set(true);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Utils.Log(TAG, "pause==============================");
		mInvokeWindowFocusChanged.set(false);
		if (mPlayController != null) {
			if (mPlayController.isPlaying()) {
				// Pauses a playing video and cancels pending show and hide messages, but a queued
				// CODE_HIDE_TOOLS can still run.
				mPlayController.pause();
			}
		}
		mHandler.removeMessages(CODE_HIDE);
		mHandler.removeMessages(CODE_SHOW);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Utils.Log(TAG, "restore==============================");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Utils.Log(TAG, "save==============================");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The first call creates the state; later calls with an unchanged value return early.
		if (null == mFocusState) {
			mFocusState = new AtomicBoolean(hasFocus);
		} else {
			if (hasFocus == mFocusState.get())
				return;
		}
		mFocusState.set(hasFocus);
		Utils.Log(TAG, "window focus changed==============================" + (hasFocus ? "focus" : "not focus") + "___invoke:"
				+ (mInvokeWindowFocusChanged.get() ? "yes" : "no"));
		// the first focus change after onResume/onPause is skipped
		if (mInvokeWindowFocusChanged.get() == false) {
			mInvokeWindowFocusChanged.set(true);
		} else {
			if (mMajorVideoHelper == null)
				return;
			// Focus loss while playing pauses and sets the switch flag, so regaining focus plays
			// again. Focus loss while already paused clears the flag, so regaining focus leaves
			// the video paused.
			if (hasFocus && !mMajorVideoHelper.isPlaying()) {
				if (mFocusSwitchEnable.get()) {
					mPlayController.play();
					Utils.Log(TAG, "----start play");
				}
			} else {
				if (!hasFocus) {
					if (mMajorVideoHelper.isPlaying()) {
						Utils.Log(TAG, "----start stop");
						mPlayController.pause();
						mFocusSwitchEnable.set(true);
					} else {
						mFocusSwitchEnable.set(false);
					}
				}
			}
		}
	}

	/**
	 * A failed response, a success with no content, or a network error all finish the activity. On
	 * success the show id is copied onto the channel before initContent builds the player.
	 */
	public void loadChannelDetail(final String showid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "com.dravidor.video.videoList");
		params.put("showid", showid);
		GewaraJSONRequest<ChannelDetailModel> req = new GewaraJSONRequest<ChannelDetailModel>(ChannelDetailModel.class, params,
				new Response.Listener<ChannelDetailModel>() {
					@Override
					public void onResponse(ChannelDetailModel response) {
						if (response.success() == false) {
							Utils.showToast(PlayActivity.this, "频道加载错误");
							finish();
						} else {
							mChannel = response.getContent();
							// A successful response without content fails as the other paths do.
							if (mChannel == null) {
								Utils.showToast(PlayActivity.this, "频道加载错误");
								finish();
							} else {
								mChannel.showid = showid;
								initContent();
							}
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						finish();
					}

					@Override
					public void onStart() {

					}
				});
		req.setTag(TAG);
		CommonDataLoader.getInstance(this).startCacheLoader("", req, true);
	}
}
