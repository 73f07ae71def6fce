/*
 * Shows timeline pieces as cards, one at a time, in mCardRoot as playback advances. setupCards
 * queues pieces not yet over, fetching the timeline first when it is absent. Repeated
 * locateCardByTime calls with the position in ms then take pieces from the queue head. mAnimating
 * gates every add and remove, so a change of card takes more than one call. A shown card can poll
 * vote counts through doRequest and checkResult, which store counts in DataManager and push them
 * to the card through IDataSyncHelper.
 */
package com.dravidor.control;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.AubeApplication;
import com.dravidor.R;
import com.dravidor.model.GoodsItem;
import com.dravidor.model.OptionItem;
import com.dravidor.model.OptionResultModel;
import com.dravidor.model.ReportResultModel;
import com.dravidor.model.TimeLineData;
import com.dravidor.model.TimeLineModel;
import com.dravidor.model.TimeLinePiece;
import com.dravidor.net.CommonDataLoader;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.views.BaseCardNew;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CardsController extends AbstractController<TimeLinePiece> {

	private TimeLineData data;
	/**
	 * Last located position in seconds; the QA countdown is computed from it.
	 */
	private long mCurrent = 0;
	/**
	 * True while a card is animating in or out. Every screen change is refused while it is set.
	 */
	private AtomicBoolean mAnimating = new AtomicBoolean(false);
	private Handler mHandler;

	public static interface IDataSyncHelper {
		public void removeSender();
		public void syncData(OptionResultModel model);
	}

	private IDataSyncHelper iDataSyncHelper;

	public CardsController(Context context, ViewGroup cardRoot, ChannelDetail mChannel, CardControllerDispatcher.IControllerCallback iControllerCallback) {
		super(context, cardRoot, mChannel, iControllerCallback);
		mHandler = new Handler(context.getMainLooper());
	}

	@Override
	public boolean setupCards(Object object, long time, boolean loadIfMissing, boolean noLocate) {
		boolean success = true;
		if (!setupCards(time, noLocate)) {
			if (loadIfMissing) {
				loadTimeLine(time);
			} else {
				success = false;
			}
		}
		return success;
	}

	/**
	 * Rebuilds the queue from the stored timeline and fails only when no timeline is held yet.
	 */
	private boolean setupCards(long time, boolean noLocate) {
		clearCardsList();
		boolean success = false;
		if (this.data != null && this.data.timeline != null) {
			synchronized (mCardsList) {
				mCardsList.clear();
				// Positions arrive in ms, but pieces are in seconds: 65500 ms gives 65, so a piece
				// ending at 65 is skipped and one ending at 66 is kept.
				long start = time / 1000;
				for (TimeLinePiece piece : data.timeline) {
					if (piece.endSeconds > start && !"MULTICAMERA".equalsIgnoreCase(piece.type)) {
						Utils.Log(TAG, "start at:" + start + "___" + piece.type + "___" + piece.startSeconds + "/" + piece.endSeconds);
						mCardsList.add(piece);
					}
				}
				if (!noLocate) {
					locateCardByTime(time);
				}
			}
			success = true;
		}
		return success;
	}

	/**
	 * 
	 * @param curr
	 *            时间进度,以ms为单位
	 */
	@Override
	public boolean locateCardByTime(long curr) {
		boolean handled = false;
		// A negative position clears the current card.
		if (curr < 0) {
			handled = manageCard(null);
		} else {
			synchronized (mCardsList) {
				final long time = curr / 1000;
				mCurrent = time;
				// The current piece is kept only while startSeconds <= time < endSeconds; outside
				// that window the queue head is examined instead.
				if (mCurrentData != null && (mCurrentData.endSeconds <= time || mCurrentData.startSeconds > time)) {
					mCurrentData = null;
				}
				if (mCurrentData != null) {
					handled = manageCard(mCurrentData);
				} else {
					if (mCardsList.size() == 0) {
						handled = manageCard(null);
					} else {
						// Only the queue head is looked at, so pieces are consumed in list order.
						// An expired head is dropped one per call.
						TimeLinePiece card = mCardsList.get(0);
						if (card.startSeconds <= time && card.endSeconds > time) {
							Utils.Log(TAG, "CARDS____load card:" + card.title + "_type:" + card.type + " at time:" + time);
							// A card that could not be shown, because an animation is running,
							// stays at the head for the next call.
							if (manageCard(card)) {
								mCardsList.remove(0);
							}
						} else if (card.endSeconds <= time) {
							mCardsList.remove(0);
						}
						// Right after a card is appended, mAnimating is set, so this returns false
						// and the new card stays. With nothing animating, it clears whatever is
						// shown.
						handled = manageCard(null);
					}
				}
			}
		}
		return handled;
	}

	/**
	 * @param card
	 * @return 是否已处理(动画进行中时为false)
	 */
	@Override
	public boolean manageCard(TimeLinePiece card) {
		// Returning false lets locateCardByTime keep the piece queued until the animation ends.
		if (mAnimating.get()) {
			return false;
		}
		if (card != null) {
			if ("QA".equalsIgnoreCase(card.type)) {
				int revealTheAnswer = card.detail.revealTheAnswer;
				String answerTime = "";
				// The countdown is the seconds left until the answer is revealed. With
				// revealTheAnswer 120 and mCurrent 100 it shows "20s"; at or past 120 it is empty.
				// It updates the card already on screen.
				if (revealTheAnswer > mCurrent) {
					answerTime = (revealTheAnswer - mCurrent) + "s";
				}
				updateCountDown(answerTime);
			}
			if (mCurrentData != null) {
				// The same piece still on screen needs no redraw. Once the out-animation has
				// removed it, hasCard() is false and the piece is appended again.
				if (mCurrentData.rid.equalsIgnoreCase(card.rid) && hasCard()) {
					return true;
				}
				appendToScreen(card);
				mCurrentData = card;
			} else {
				appendToScreen(card);
				mCurrentData = card;
			}
		} else {
			mCurrentData = null;
			if (hasCard()) {
				removeFromScreen();
			}
		}
		return true;
	}

	private void updateCountDown(String countDown) {
		if (hasCard()) {
			BaseCardNew cardNew = (BaseCardNew) mCardRoot.getChildAt(0);
			cardNew.updateCountDown(countDown);
		}
	}

	@Override
	protected void appendToScreen(TimeLinePiece data) {
		// When a card is shown, removeFromScreen sets mAnimating, so the check below returns
		// without adding. The new card appears on a later call after the old one has slid out;
		// mCurrentData is still set to it by manageCard.
		removeFromScreen();
		if(mAnimating.get()){
			return;
		}
		BaseCardNew view = ViewGenerator.getView(data, mChannel, context);
		if (view != null) {
			// Cleared when the push-in animation ends; until then manageCard and removeFromScreen
			// refuse changes.
			mAnimating.set(true);
			mCardRoot.addView(view);
			Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
			loadAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					mAnimating.set(false);
				}
			});
			view.startAnimation(loadAnimation);
			view.setupSender(new BaseCardNew.IDataSyncSender() {

				@Override
				public void startSync(String rid, boolean isReal) {
					doRequest(rid, isReal);
				}

				@Override
				public void postResult(String rid, List<OptionItem> options, String answer, String optionId) {
					checkResult(rid, new OptionResultModel(options), answer, optionId, true);
				}

				@Override
				public void close() {
					mCurrentData = null;
					removeFromScreen();
				}

				@Override
				public void onAddRewardGoods(List<GoodsItem> goods) {
					if (iControllerCallback != null) {
						iControllerCallback.onGoodsAdd(goods);
					}
				}
			});
			// The card itself becomes the sync helper, so poll results reach the card now on
			// screen.
			setIDataSyncHelper(view);
		}
	}

	private boolean hasCard() {
		return mCardRoot.getChildCount() > 0;
	}

	@Override
	protected void removeFromScreen() {

		// The view is removed only when the 500 ms out-animation ends, so hasCard() stays true
		// during it. The work is posted to the main-looper handler.
		if (!mAnimating.get() && hasCard()) {
			mAnimating.set(true);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					final View v = mCardRoot.getChildAt(0);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.card_out);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							mCardRoot.removeView(v);
							mAnimating.set(false);
						}
					});
					anim.setDuration(500);
					v.startAnimation(anim);
				}
			});
		}
		// The sync helper is detached even when no animation starts. This stops checkResult from
		// feeding or re-polling a card that is leaving.
		removeIDataSyncHelper();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		iDataSyncHelper = null;
		mHandler.removeCallbacksAndMessages(null);
		// Saves DataManager state for the video, the counterpart of restore in loadTimeLine.
		if (this.data != null) {
			DataManager.getInstance(context).save(this.data.videoid);
		}
	}

	private void setIDataSyncHelper(IDataSyncHelper syncHelper) {
		this.iDataSyncHelper = syncHelper;
	}

	private void removeIDataSyncHelper() {
		if (iDataSyncHelper != null) {
			iDataSyncHelper.removeSender();
		}
		iDataSyncHelper = null;
	}

	/**
	 * Requests the counts for piece rid, adding optionId only when a selection is stored for it. A
	 * response is passed to checkResult with that stored option.
	 */
	protected void doRequest(final String rid, final boolean isReal) {
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("rid", rid);
		final String optionId = DataManager.getInstance(context).getSelectedOptionId(rid);
		if (StringUtils.isNotBlank(optionId)) {
			maps.put("optionId", optionId);
		}
		maps.put("method", "com.dravidor.video.interact.dataCount");
		GewaraJSONRequest<ReportResultModel> request = new GewaraJSONRequest<ReportResultModel>(ReportResultModel.class, maps, new Response.Listener<ReportResultModel>() {
			@Override
			public void onResponse(ReportResultModel response) {
				if (response != null) {
					checkResult(rid, new OptionResultModel(response.getOptions()), null, optionId, isReal);
				}
			}

			@Override
			public void onErrorResponse(VolleyError arg0) {
			}

			@Override
			public void onStart() {
			}
		});
		CommonDataLoader.getInstance(AubeApplication.appContext).startCacheLoader("", request, true);
	}

	private void checkResult(final String rid, OptionResultModel model, String userAnswer, String optionId, final boolean isReal) {

		// Results apply only while the piece is still the one shown and a helper is attached. A
		// response arriving after the card changed is dropped, and that also ends polling.
		if (model != null && model.success() && model.data != null && mCurrentData != null && rid.equalsIgnoreCase(mCurrentData.rid) && iDataSyncHelper != null) {

			String selectedOptionId = DataManager.getInstance(context).getSelectedOptionId(rid);
			if (StringUtils.isNotBlank(selectedOptionId)) {
				for (OptionItem item : model.data) {
					DataManager.getInstance(context).updateOptionCount(item.optionId, item.count);
				}
				// A stored selection matching optionId is written with a count of at least 1: a
				// reported 0 becomes 1.
				if (selectedOptionId.equalsIgnoreCase(optionId)) {
					int selected = model.getAnswerCount(optionId);
					selected = selected <= 0 ? 1 : selected;
					DataManager.getInstance(context).updateOptionCount(optionId, selected);
				} else {
					// A different stored selection and the new option are written with the
					// three-argument form, false for the stored one and true for the new one.
					DataManager.getInstance(context).updateOptionCount(selectedOptionId, model.getAnswerCount(selectedOptionId), false);
					if (StringUtils.isNotBlank(optionId)) {
						DataManager.getInstance(context).updateOptionCount(optionId, model.getAnswerCount(optionId), true);
					}
				}
			} else {
				// With no stored selection, only the option matching optionId gets the true flag;
				// all others get their plain counts.
				for (OptionItem item : model.data) {
					if (item.optionId.equalsIgnoreCase(optionId)) {
						DataManager.getInstance(context).updateOptionCount(optionId, item.count, true);
					} else {
						DataManager.getInstance(context).updateOptionCount(item.optionId, item.count);
					}
				}
			}
			iDataSyncHelper.syncData(model);
			// A sync that is not real repeats every 1000 ms. Pending handler tasks are cleared
			// first so only one poll chain runs. It stops when a response fails the checks above,
			// a request errors, or onDestroy clears the handler.
			if (!isReal) {
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(new Runnable() {
					public void run() {
						doRequest(rid, isReal);
					}
				}, 1000);
			}
		}
	}

	/**
	 * time is a playback position in ms. On success: store the timeline, set the background,
	 * restore saved selections, then queue cards without showing one.
	 */
	public void loadTimeLine(final long time) {
		// Without a channel there is no showid or videoid to ask for, so only a toast is shown.
		if (mChannel == null) {
			Utils.showToast(context, "没有节目");
			return;
		}

		final String showid = mChannel.showid;
		final String videoid = mChannel.videoid;

		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("method", "com.dravidor.video.timeline.interaction.list");
		maps.put("showid", showid);
		maps.put("videoid", videoid);
		GewaraJSONRequest<TimeLineModel> request = new GewaraJSONRequest<TimeLineModel>(TimeLineModel.class, maps, new Response.Listener<TimeLineModel>() {

			@Override
			public void onResponse(TimeLineModel response) {
				TimeLineData data = response.data;
				if (response.success() && data != null) {
					CardsController.this.data = data;
					String bgUrl = CardsController.this.data.getBgUrl();
					if (StringUtils.isNotBlank(bgUrl) && iControllerCallback != null) {
						iControllerCallback.setBg(bgUrl);
					}
					DataManager.getInstance(context).restore(CardsController.this.data.videoid);
					// noLocate is true, so the first card appears on the next locateCardByTime
					// call, such as the dispatcher's loadCard.
					setupCards(time, true);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onStart() {
			}
		});
		request.setTag(TAG);
		CommonDataLoader.getInstance(context).startCacheLoader("", request, true);
	}
}
