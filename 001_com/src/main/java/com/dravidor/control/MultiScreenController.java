/*
 * Schedules and shows multi-camera views over a playing video from a timeline of pieces fetched
 * from the server. Playback time enters through locateCardByTime, which keeps the current piece or
 * takes the head of mCardsList and hands it to manageCard. manageCard swaps views through
 * appendToScreen and removeFromScreen, and animIn then runs the entry animation once the piece's
 * start is reached. The helper's listener forwards the helper's UI requests to the controller
 * callback. setupCards needs mVideoData; without it, loadMultiScreenTimeline fetches the data and
 * rebuilds the list on response.
 */
package com.dravidor.control;

import android.content.Context;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.R;
import com.dravidor.model.TimeLineData;
import com.dravidor.model.TimeLineModel;
import com.dravidor.model.TimeLinePiece;
import com.dravidor.model.VideoItem;
import com.dravidor.multiscreen.CameraCardView;
import com.dravidor.multiscreen.MultiCameraTransitionHelper;
import com.dravidor.multiscreen.MultiCameraView;
import com.dravidor.net.CommonDataLoader;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.utils.UmengUtils;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.Utils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MultiScreenController extends AbstractController<TimeLinePiece> {
	/**
	 * Preload window in seconds: a piece is prepared this long before its startSeconds.
	 */
	private static final int PRELOAD_DELTA = 20; // s
	private TimeLineData mVideoData;
	private MultiCameraTransitionHelper helper;
	private CameraCardView mMainScreen;
	/**
	 * True once the entry animation has run for the current piece; it is cleared whenever a piece
	 * is appended or all pieces are hidden, so animIn fires once per piece, and seek is ignored
	 * while it is false.
	 */
	private AtomicBoolean mCardAnimExecuted = new AtomicBoolean(false);
	/**
	 * Playback state passed to helper.addViews so that newly added views match it; it starts true.
	 */
	private AtomicBoolean mIsPlaying = new AtomicBoolean(true);

	public MultiScreenController(final Context context, ViewGroup screen, final ChannelDetail channel, final CardControllerDispatcher.IControllerCallback callback) {
		super(context, screen, channel, callback);
		// The main view is child 0, which manageCard relies on when it counts children before
		// removing.
		mMainScreen = (CameraCardView) screen.getChildAt(0);
		mMainScreen.setTag("0");
		mMainScreen.setTag(R.id.card_index, 0);
		helper = new MultiCameraTransitionHelper();
		helper.setIVideoStateListener(new MultiCameraTransitionHelper.IVideoStateListener() {

			@Override
			public void changeState(boolean reserve) {
			}

			@Override
			public void toFullScreen(String title) {
				if (callback != null)
					callback.toFullScreen(title);
			}

			@Override
			public void reserveFullScreen(boolean full) {
				if (callback != null)
					callback.reserveFullScreen(full);
			}

			@Override
			public void manageTools() {
				if (iControllerCallback != null) {
					iControllerCallback.managerTools();
				}
			}

			@Override
			public void manageTopBar(boolean show) {
				if (callback != null)
					callback.manageTopBar(show);
			}

			@Override
			public void updateTitle(String title) {
				if (callback != null)
					callback.updateTitle(title);
			}

			@Override
			public void manageProgress(boolean isFastForward, float progress, boolean isEnd) {
				if (callback != null)
					callback.manageProgress(isFastForward, progress, isEnd);
			}

			@Override
			public long getCurrentProgress() {
				return callback != null ? callback.getCurrentProgress() : 0;
			}

			@Override
			public long getDuration() {
				return callback != null ? callback.getDuration() : 0;
			}

			@Override
			public void showTools(int delay) {
				if (callback != null)
					callback.showTools(delay);
			}

			@Override
			public void cancelSeek() {
				if (callback != null)
					callback.cancelSeek();
			}

			@Override
			public ChannelDetail getChannelDetail() {
				return channel;
			}
		});
		// The size-exchange listener switches the helper's mode and then asks the callback to go
		// full screen with the given title.
		mMainScreen.initContent(new VideoItem("\u4e3b\u89c6\u89d2"), 0, helper, new CameraCardView.ISizeExchangeListener() {
			@Override
			public void exchange(String title, boolean full) {
				if (helper != null) {
					helper.exchangeMode(full);

					if (callback != null) {
						callback.toFullScreen(title);
					}
				}
			}
		});
		((MultiCameraView) screen).setVideoHelper(helper);

	}

	public void reverseFromFullScreen() {
		if (helper != null)
			helper.reverseFromFullScreen(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dravidor.control.AbstractController#setupCards(java.lang.Object, long, boolean, boolean)
	 */
	@Override
	public boolean setupCards(Object cards, long time, boolean loadMore, boolean resetLoadTag) {
		// The cards argument is ignored; this returns false only when no timeline is loaded and
		// loadMore is false, and true when a load was requested.
		boolean loaded = true;
		if (!setupCards(time, resetLoadTag)) {
			if (loadMore) {
				loadMultiScreenTimeline(time);
			} else {
				loaded = false;
			}

		}
		return loaded;
	}

	public boolean setupCards(long seekTime, boolean resetLoadTag) {
		boolean loaded = false;
		clearCardsList();
		if (mVideoData != null && mVideoData.timeline != null) {
			// Built under the list lock because locateCardByTime reads and removes entries under
			// the same lock.
			synchronized (mCardsList) {

				mCardsList.clear();
				// Milliseconds to whole seconds, e.g. 95500 becomes 95.
				long ssTime = seekTime / 1000;
				int preCardEnd = 0;
				for (TimeLinePiece card : mVideoData.timeline) {
					Utils.Log(TAG, "start:" + card.startSeconds + "---end:" + card.endSeconds + "---" + ssTime + "--" + seekTime);
					// Pieces that have already ended at the seek position are dropped.
					if (card.endSeconds > ssTime) { // add
						// E.g. start 100 gives 80; if the previous kept piece ended at 90, preload
						// becomes 90 so it does not overlap that piece; start 10 gives -10,
						// clamped to 0.
						int preloadTime = card.startSeconds - PRELOAD_DELTA;
						if (preloadTime < 0) {
							card.preloadSeconds = 0;
						} else if (preloadTime < preCardEnd) {
							card.preloadSeconds = preCardEnd;
						} else {
							card.preloadSeconds = preloadTime;
						}
						Utils.Log(TAG, card.preloadSeconds + "__" + ssTime);
						// Already past the preload time: within 5 s of the start the piece loads
						// at its start, else two seconds from now; with start 100, ssTime 85 gives
						// 87 and ssTime 97 gives 100.
						if (card.preloadSeconds <= ssTime) { // show
							if (ssTime >= card.startSeconds - 5) {
								card.preloadSeconds = card.startSeconds;
							} else
								card.preloadSeconds = (int) (ssTime + 2);
						}
						Utils.Log(TAG, "start at:" + ssTime + "___" + card.type + "___" + card.startSeconds + "___" + card.preloadSeconds + "/" + card.endSeconds);
						preCardEnd = card.endSeconds;
						mCardsList.add(card);
					}
				}

				// Unless a reset was asked for, the list is matched at once, with startSeconds as
				// the show threshold.
				if (!resetLoadTag) {
					locateCardByTime(seekTime, true);
				}

				loaded = true;
			} // syn
		}
		return loaded;
	}

	@Override
	public boolean locateCardByTime(long time) {
		return locateCardByTime(time, false);
	}

	/**
	 * Negative time hides everything. Otherwise the current piece is kept while preloadSeconds <=
	 * ssTime < endSeconds; if not, only the list head is checked: shown and removed when its
	 * threshold <= ssTime < endSeconds, removed if it has ended, and everything is hidden in every
	 * case except the show case. At most one ended piece is removed per call.
	 */
	public boolean locateCardByTime(long time, boolean useSecondsForStart) {
		boolean found = false;
		if (time < 0) {
			found = manageCard(null);
		} else {
			if (helper != null)
				helper.updateProgress(time);
			synchronized (mCardsList) {
				long ssTime = time / 1000;
				if (mCurrentData != null && mCurrentData.endSeconds > ssTime && mCurrentData.preloadSeconds <= ssTime) { // keep show
					found = manageCard(mCurrentData, ssTime);

				} else if (mCardsList.size() == 0) {
					found = manageCard(null);

				} else {
					TimeLinePiece nextCard = mCardsList.get(0);

					int pushTime = nextCard.preloadSeconds;
					if (useSecondsForStart) {
						pushTime = nextCard.startSeconds;
					}
					if (pushTime <= ssTime && nextCard.endSeconds > ssTime) { // show
						Utils.Log(TAG, "CAMERA____load card:" + nextCard.title + "_type:" + nextCard.type + " at time:" + ssTime);
						mCardsList.remove(0);
						found = manageCard(nextCard, ssTime);
					} else {
						if (nextCard.endSeconds <= ssTime) { // clear
							Utils.Log(TAG, "clear data at top");
							mCardsList.remove(0); // clear
						}
						found = manageCard(null);
					}
				}

			} // syn
		}
		return found;
	}

	@Override
	public boolean manageCard(final TimeLinePiece data) {
		return manageCard(data, 0);
	}

	/**
	 * A piece with the same rid only retries the animation; a different piece waits for the old
	 * views to exit before adding the new ones; null hides all. Exceptions are logged, and the
	 * result is always true.
	 */
	public boolean manageCard(final TimeLinePiece data, final long time) {
		try {
			if (data != null) {
				if (mCurrentData != null) {
					if (mCurrentData.rid.equalsIgnoreCase(data.rid)) { // same
						animIn(data, time);
					} else {
						// Set before the exit finishes, so calls during the transition with this
						// piece take the same-rid branch.
						mCurrentData = data;
						removeFromScreen(new MultiCameraTransitionHelper.IExitListener() {

							@Override
							public void onExit() {
								mCardAnimExecuted.set(false);
								appendToScreen(data);
								animIn(data, time);
							}
						});
					}
				} else {
					mCardAnimExecuted.set(false);
					appendToScreen(data);
					mCurrentData = data;
					animIn(data, time);
				}
			} else { // hide all
				mCardAnimExecuted.set(false);
				mCurrentData = null;
				// Only removes when something besides the main view is present.
				if (mCardRoot.getChildCount() > 1) { // Main screen at 0
					removeFromScreen();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private void animIn(TimeLinePiece data, long time) {
		// Through the one-argument manageCard, time is 0, so the animation runs only for pieces
		// starting at 0 seconds.
		if (data.startSeconds <= time && !mCardAnimExecuted.get()) {
			mCardAnimExecuted.set(true);
			Utils.Log(TAG, "CAMERA____card show");
			helper.animIn(mMainScreen);

			if (iControllerCallback != null) {
				iControllerCallback.reserveFullScreen(false);
				if (StringUtils.isNotBlank(data.tlDesc)) {
					iControllerCallback.videoTipsIn(data.tlDesc);
				}
			}
		}
	}

	/**
	 * On success the parsed data replaces mVideoData and the list is rebuilt with resetLoadTag
	 * true, so no piece is located until the next time update; errors leave the old data in place.
	 */
	public void loadMultiScreenTimeline(final long seekTime) {
		if (mChannel == null) {
			Utils.showToast(context, "没有节目");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "com.dravidor.video.timeline.mc.list");
		params.put("showid", mChannel.showid);
		params.put("videoid", mChannel.videoid);

		GewaraJSONRequest<TimeLineModel> req = new GewaraJSONRequest<TimeLineModel>(TimeLineModel.class, params, new Response.Listener<TimeLineModel>() {
			@Override
			public void onResponse(TimeLineModel model) {
				TimeLineData dataModel = model.data;
				if (model.success() && dataModel != null) {
					mVideoData = dataModel.init();
					setupCards(seekTime, true);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onStart() {
			}
		});
		// The request is tagged with TAG.
		req.setTag(TAG);
		CommonDataLoader.getInstance(context).startCacheLoader("", req, true);
	}

	@Override
	protected void appendToScreen(TimeLinePiece data) {
		prepareVideoHeler(data);
	}

	private void prepareVideoHeler(TimeLinePiece data) {
		// The current play state decides whether the added views start playing.
		helper.addViews(data, (MultiCameraView) mCardRoot, mCardRoot, mIsPlaying.get());
		UmengUtils.reportUmengEvent(context, "SHOW_MULTIVIDEO", UmengUtils.appendLabels(data.title, mChannel.videoid, mChannel.videoTitle));
	}

	public void start() {
		mIsPlaying.set(true);
		if (helper != null)
			helper.start();
	}

	public void pause() {
		mIsPlaying.set(false);
		if (helper != null)
			helper.pause();
	}

	public void seek(long seekTime) {
		// Seeking reaches the helper only after the current piece has animated in.
		if (helper != null && mCardAnimExecuted.get())
			helper.doSeek(seekTime);
	}

	@Override
	protected void removeFromScreen() {
		// Exits without a completion listener, then hands full-screen control back to the
		// callback.
		if (helper != null)
			helper.exit(null);
		Utils.Log(TAG, "exit multicamera");
		if (iControllerCallback != null)
			iControllerCallback.reserveFullScreen(true);
	}

	protected void removeFromScreen(MultiCameraTransitionHelper.IExitListener listener) {
		// Same as removeFromScreen(), but also removes the tip text, and the listener runs when
		// the exit completes.
		if (iControllerCallback != null)
			iControllerCallback.videoTipsOut();
		if (helper != null)
			helper.exit(listener);
		Utils.Log(TAG, "replace multicamera");
		if (iControllerCallback != null)
			iControllerCallback.reserveFullScreen(true);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (helper != null) {
			helper.onDestroy();
			// Cleared so the null-guarded calls become no-ops after destruction.
			helper = null;
		}
	}

	@Override
	public boolean onBack() {
		// While the helper exists it handles back presses itself.
		return helper != null ? helper.onBack() : super.onBack();
	}

	@Override
	protected void end() {
		super.end();
		// Marks playback stopped so views added later start paused.
		mIsPlaying.set(false);
	}
}
