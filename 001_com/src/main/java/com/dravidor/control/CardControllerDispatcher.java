/*
 * Builds three controllers over sub-views of one layout: a timeline card controller, a
 * multi-screen video controller and a goods card controller, in that order. It fans lifecycle and
 * playback calls out to them. Setup, locating and teardown go to every controller. start, pause,
 * seek and the full-screen return go only to the multi-screen controller. IControllerCallback is
 * the host interface every controller uses to reach the player UI: cart, tools, title, full
 * screen, background, progress and seek.
 */
package com.dravidor.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dravidor.R;
import com.dravidor.model.GoodsItem;
import com.dravidor.model.TimeLineData;
import com.telmetor.bnf.model.ChannelDetail;

import java.util.ArrayList;
import java.util.List;

public class CardControllerDispatcher {

	public interface IControllerCallback {
		public void onGoodsAdd(List<GoodsItem> goods);
		public void hideFavorCart();
		public int[] getCartLocation();
		public void cancelGoods(String goodsId);
		public void showTools(int delay);
		public void managerTools();
		public void updateTitle(String title);
		public void manageTopBar(boolean fullScreen);
		public void videoTipsIn(String tips);
		public void videoTipsOut();
		public void toFullScreen(String title);
		public void reserveFullScreen(boolean bool);
		public void setBg(String bgUrl);
		public void manageProgress(boolean isFastForward, float progress, boolean isEnd);
		public void cancelSeek();
		public long getCurrentProgress();
		public long getDuration();
	}

	private TimeLineData mData;
	private List<AbstractController> mControllerList = new ArrayList<AbstractController>();

	public CardControllerDispatcher(Context context, View view, TimeLineData mData, ChannelDetail mChannel, IControllerCallback iControllerCallback) {
		mControllerList.add(new CardsController(context, (ViewGroup) view.findViewById(R.id.card_root), mChannel, iControllerCallback));
		mControllerList.add(new MultiScreenController(context, (ViewGroup) view.findViewById(R.id.transition_video), mChannel, iControllerCallback));
		mControllerList.add(new GoodsCardController(context, (ViewGroup) view.findViewById(R.id.goods_root), mChannel, iControllerCallback));
		this.mData = mData;
	}

	/**
	 * Only the CardsController receives the timeline data; the other controllers get null and work
	 * from their own state. The flags go unchanged to every controller.
	 */
	public void initData(long time, boolean loadIfMissing, boolean noLocate) {
		if (mControllerList != null) {
			for (int i = 0; i < mControllerList.size(); i++) {
				AbstractController temp = mControllerList.get(i);
				TimeLineData data = null;
				if (temp instanceof CardsController) {
					data = mData;
				}
				temp.setupCards(data, time, loadIfMissing, noLocate);
			}
		}
	}

	public void reverseFromFullScreen() {
		for (int i = 0; i < mControllerList.size(); i++) {
			AbstractController temp = mControllerList.get(i);
			if (temp instanceof MultiScreenController) {
				((MultiScreenController)temp).reverseFromFullScreen();
			}
		}
	}

	/**
	 * Asks controllers in list order and stops at the first that consumes the back press.
	 * Controllers later in the list are then not asked.
	 */
	public boolean onBack() {
		boolean end = false;
		if (mControllerList != null) {
			for (int i = 0; i < mControllerList.size(); i++) {
				if (mControllerList.get(i).onBack()) {
					end = true;
					break;
				}
			}
		}
		return end;
	}

	/**
	 * The list is emptied after each controller is destroyed, so any later dispatcher call loops
	 * over nothing.
	 */
	public void onDestroy() {
		if (mControllerList != null) {
			for (int i = 0; i < mControllerList.size(); i++) {
				mControllerList.get(i).onDestroy();
			}
			mControllerList.clear();
		}
	}
	/**
	 * end() is protected but reachable here because the dispatcher shares the controllers'
	 * package. Each controller drops its current item, its screen content and its queue.
	 */
	public void endPlay() {
		if (mControllerList != null) {
			for (int i = 0; i < mControllerList.size(); i++) {
				mControllerList.get(i).end();
			}
		}
	}

	/**
	 * Only the first MultiScreenController in the list receives start; the same lookup is used by
	 * pause and seek.
	 */
	public void start() {
		if (mControllerList != null) {
			for (int i = 0; i < mControllerList.size(); i++) {
				AbstractController temp = mControllerList.get(i);
				if (temp instanceof MultiScreenController) {
					((MultiScreenController)temp).start();
					break;
				}
			}
		}
	}

	public void pause() {
		if (mControllerList != null) {
			for (int i = 0; i < mControllerList.size(); i++) {
				AbstractController temp = mControllerList.get(i);
				if (temp instanceof MultiScreenController) {
					((MultiScreenController)temp).pause();
					break;
				}
			}
		}
	}

	public void seek(long time) {
		if (mControllerList != null) {
			for (int i = 0; i < mControllerList.size(); i++) {
				AbstractController temp = mControllerList.get(i);
				if (temp instanceof MultiScreenController) {
					((MultiScreenController)temp).seek(time);
					break;
				}
			}
		}
		
	}

	/**
	 * Meant to be called with the playback position in ms as it advances. Every controller
	 * re-evaluates what to show at that time, and the boolean results are ignored.
	 */
	public void loadCard(long time) {
		if (mControllerList != null) {
			for (int i = 0; i < mControllerList.size(); i++) {
				AbstractController temp = mControllerList.get(i);
				temp.locateCardByTime(time);
			}
		}
		
	}
}
