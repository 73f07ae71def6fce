/*
 * Timeline card that shows a vote: a title with a logo or star image, and a flow of option tags
 * that the user taps to vote, change a vote or withdraw it. init restores the saved choice from
 * DataManager. setupLabels then computes each option's percentage text and colours into mLabels,
 * and fillData builds the TagFlowLayout adapter over that array, so setupLabels must run before
 * fillData. Each tap stores the new choice, updates the counts, reports it, rebuilds mLabels and
 * rebinds the existing tag views through notifyDataChanged. syncData and doNext reuse the same
 * rebuild, and onMeasure sizes the card to the wider of its header and tag area.
 */
package com.dravidor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.control.DataManager;
import com.dravidor.model.OptionItem;
import com.dravidor.model.OptionResultModel;
import com.dravidor.model.TimeLinePiece;
import com.dravidor.net.CommonDataLoader;
import com.dravidor.utils.UmengUtils;
import com.dravidor.views.flowlayout.FlowLayout;
import com.dravidor.views.flowlayout.TagAdapter;
import com.dravidor.views.flowlayout.TagFlowLayout;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.Utils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class CardVoteNew extends BaseCardNew {

	/**
	 * Horizontal margin in pixels, added on both sides of the measured width in onMeasure;
	 * marginBottom is added below the content height.
	 */
	private int margin = 0;
	private int marginBottom = 0;

	private View mRoot;

	private View mClose;
	private ImageView mLogo;
	private TextView mTitle;
	private View mGoodsLayout;
	private TagFlowLayout mVoteView;
	private View mVoteRoot;
	private View mTop;
	private TagAdapter mAdapter;

	/**
	 * Per-option display state rebuilt by setupLabels; its indexes match mData's option order and
	 * the tag positions.
	 */
	private Option[] mLabels;

	/**
	 * Position of the user's chosen option, or -1 when none is chosen; it switches the labels
	 * between neutral and ranked colouring.
	 */
	private int selectedIndex = -1;

	private Context context;

	public CardVoteNew(Context context) {
		this(context, null);
	}

	public CardVoteNew(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CardVoteNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		mRoot = LayoutInflater.from(getContext()).inflate(R.layout.layout_card_vote_new, this);
		mLogo = (ImageView) mRoot.findViewById(R.id.card_vote_logo);
		mTitle = (TextView) mRoot.findViewById(R.id.card_vote_title);
		mGoodsLayout = findViewById(R.id.card_vote_layout);
		mCollapse = (ImageView) findViewById(R.id.card_vote_collapse);
		mClose = findViewById(R.id.card_vote_close);
		mClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		mVoteView = (TagFlowLayout) findViewById(R.id.card_vote);
		mVoteRoot = findViewById(R.id.card_vote_root);
		mTop = findViewById(R.id.card_vote_top);
		mTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The header only expands a hidden vote area and never collapses it; collapsing is
				// left to the arrow.
				if (mVoteRoot.getVisibility() != View.VISIBLE) {
					swithWindow(false, mVoteRoot);
				}
			}
		});

		mCollapse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes whether the vote area is currently shown, so one button toggles it;
				// requestLayout makes onMeasure run again for the new height.
				swithWindow(mVoteRoot.getVisibility() == View.VISIBLE, mVoteRoot);
				requestLayout();

			}
		});
		margin = getResources().getDimensionPixelOffset(R.dimen.card_margin_space);
		marginBottom = getResources().getDimensionPixelOffset(R.dimen.card_margin_bottom);

	}

	@Override
	public void init(final TimeLinePiece data, ChannelDetail detail) {
		super.init(data, detail);
		mTitle.setText(data.title);
		if (StringUtils.isNotBlank(data.getImgUrl())) {
			CommonDataLoader.getInstance(context).startImageLoaderWithDefaultImg(mLogo, data.getImgUrl());
		} else {
			mLogo.setVisibility(View.GONE);
			// 如果logo没填则尝试使用空星代替
			CommonDataLoader.getInstance(context).startImageRequest(data.getImgTag(), new BitmapListener() {
				@Override
				public void onResponse(Bitmap arg0) {
					if (arg0 != null) {
						SpannableStringBuilder ss = new SpannableStringBuilder("[star]  " + data.title); // 相当于占位符
						// The span end 6 is exclusive, so the span covers exactly the six
						// characters of "[star]" and the two spaces stay as a gap before the
						// title; getTextHeight passes the title's ascent to the span.
						ss.setSpan(new ExtendImageSpan(getContext(), arg0,getTextHeight()), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// 用ExtendImageSpan替换掉前6个字符
						mTitle.setText(ss);
					}
				}
			});
		}

		// Restores the option saved for this card's rid. It must be set before setupLabels, which
		// colours by it, and before fillData, which builds the tags from the resulting mLabels.
		selectedIndex = DataManager.getInstance(context).getIndex(mData.rid);
		setupLabels();
		fillData();
		// A folded card starts with the vote area hidden and the up arrow; otherwise the area
		// keeps its visibility and shows the down arrow.
		if (data.isCardFold()) {
			mVoteRoot.setVisibility(View.GONE);
			mCollapse.setImageResource(R.drawable.icon_arrowup);
		} else {
			mCollapse.setImageResource(R.drawable.icon_arrowdown);
		}

		UmengUtils.reportUmengEvent(context, "SHOW_VOTE", UmengUtils.appendLabels(mData.title, mChannelDetail.videoid,mChannelDetail.videoTitle));
	}

	@Override
	public String getType() {
		return "VOTE";
	}

	private float getTextHeight(){
		// Ascent is negative above the baseline, so abs gives the height of the text above it,
		// which is used to size the star image span.
		return Math.abs(mTitle.getPaint().ascent());
	}

	/**
	 * Set once doNext has synced after a vote; after that, taps no longer start their own sync.
	 */
	private AtomicBoolean mResultRevealed = new AtomicBoolean(false);

	@Override
	public void doNext() {
		// Acts only when an option is chosen and a sender exists; otherwise nothing is marked as
		// revealed.
		if (selectedIndex >= 0) {
			if (iSender != null) {
				mResultRevealed.set(true);
				setupLabels();
				iSender.startSync(mData.rid, false);
			}
		}
	}

	private void setupBgDrawble(View view, int color) {
		// Eight values give an x and a y radius for each of the four corners, all 5 pixels; there
		// is no inner shape, so the fill covers the whole rectangle.
		float[] outerR = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }; // 外部矩形弧度
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rr);
		drawable.getPaint().setColor(getResources().getColor(color)); // 设置背景色
		drawable.getPaint().setStyle(Paint.Style.FILL);
		view.setBackgroundDrawable(drawable);
	}

	public void fillData() {
		// Tag views are inflated from mLabels as it is at this moment; later rebuilds replace
		// mLabels, and existing views are refreshed by notifyDataChanged, not through this
		// adapter.
		mAdapter = new TagAdapter<Option>(mLabels) {
			@Override
			public View getView(FlowLayout parent, int position, Option o) {
				View v = LayoutInflater.from(CardVoteNew.this.context).inflate(R.layout.item_label_vote, mVoteView, false);
				initView(v, position);
				return v;
			}
		};
		mVoteView.setAdapter(mAdapter);
		mVoteView.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				try {
					// Tapping the chosen option again withdraws the vote, with -1 meaning no
					// choice.
					if (position == selectedIndex) {
						position = -1;
					}
					DataManager.getInstance(getContext()).update(mData.rid,position);
					// Option ids are read before selectedIndex changes, so oldOptionId still
					// belongs to the previous choice; it stays null when there was none.
					String newOptionId = mData.getOptionId(position);
					String oldOptionId = null;
					if (selectedIndex >= 0) {
						oldOptionId = mData.getOptionId(selectedIndex);
					}

					if(mData != null) {
						report(mData.rid, newOptionId, oldOptionId, false);
					}

					selectedIndex = position;
					// The old and new counts are updated before setupLabels reads them, so the
					// recomputed percentages and colours already include this tap.
					DataManager.getInstance(context).updateOptionCount(oldOptionId, true);
					DataManager.getInstance(context).updateOptionCount(newOptionId, false);
					setupLabels();

					UmengUtils.reportUmengEvent(context, "TO_VOTE", UmengUtils.appendLabels(mData.getOptionValue(position), mData.title,mChannelDetail.videoid,mChannelDetail.videoTitle));
					notifyDataChanged();
					// Once doNext has revealed the results, taps stop starting a sync and only
					// rebuild the labels locally.
					if (iSender != null && mData != null && !mResultRevealed.get()) {
						iSender.startSync(mData.rid, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int h = mGoodsLayout.getMeasuredHeight() + marginBottom;
		int votew = mVoteView.getMeasuredWidth();
		int w2 = mTop.getMeasuredWidth();
		int mWidth = votew;
		if (votew > w2) {
			mWidth = votew;
		} else {
			mWidth = w2;
		}

		// The narrower of the tag flow and the header gets its layout width raised to the other's,
		// so both line up; a tag flow of 300 and a header of 240 widen the header to 300.
		if (w2 > votew) {
			mVoteView.getLayoutParams().width = w2;
		}
		if (w2 < votew) {
			mTop.getLayoutParams().width = votew;
		}

		// A height spec of 0 is UNSPECIFIED, so the vote area is measured at its full natural
		// height for the tag width, and that height is kept in the inherited mContentHeight.
		mVoteRoot.measure(MeasureSpec.makeMeasureSpec(votew, MeasureSpec.EXACTLY), 0);
		mContentHeight = mVoteRoot.getMeasuredHeight();
		View mContent = getChildAt(0);
		// The content and the card both take the wider width plus a margin on each side: a width
		// of 300 with a margin of 10 gives 320, with height h.
		measureChild(mContent, MeasureSpec.makeMeasureSpec(mWidth + 2 * margin, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(mWidth + 2 * margin, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}

	@Override
	public void syncData(OptionResultModel o) {
		// Labels are recomputed from the counts held by DataManager and rebound to the current tag
		// views.
		try {
			setupLabels();
			notifyDataChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No animation runs; these helpers only change visibility when it differs from the wanted
	 * state.
	 */
	private void animShow(final View v) {
		if (v.getVisibility() != View.VISIBLE) {
			v.setVisibility(View.VISIBLE);
		}
	}

	private void animHide(final View v) {
		if (v.getVisibility() == View.VISIBLE) {
			v.setVisibility(View.GONE);
		}
	}

	private void initView(View v, int position) {

		View mBg = v.findViewById(R.id.label_text_layout);
		TextView mTitle = (TextView) v.findViewById(R.id.label_text);
		// The option text comes from mData, while the ratio text and the colours come from mLabels
		// at the same position.
		mTitle.setText(mData.getOptionValue(position));
		TextView mRatio = (TextView) v.findViewById(R.id.label_ratio);

		String t = mLabels[position].value;
		// Blank ratio text hides the ratio view, as happens before any vote, when setupLabels
		// leaves value null.
		if (StringUtils.isNotBlank(t)) {
			mRatio.setText(t);
			if (mRatio.getVisibility() != View.VISIBLE) {
				animShow(mRatio);
			}
		} else {
			animHide(mRatio);
		}

		// After a vote each tag uses its ranked colours; before one, tags have a white background
		// and black titles, and the ratio keeps the option's text colour.
		if (selectedIndex >= 0) {
			setupBgDrawble(mBg, mLabels[position].bgColor);
			mTitle.setTextColor(getResources().getColor(mLabels[position].txtColor));
			mRatio.setTextColor(getResources().getColor(mLabels[position].txtColor));
		} else {
			setupBgDrawble(mBg, R.color.white);
			mTitle.setTextColor(getResources().getColor(R.color.black));
			mRatio.setTextColor(getResources().getColor(mLabels[position].txtColor));
		}
	}

	private void notifyDataChanged() {
		// Rebinds the existing child views in place instead of creating a new adapter, taking
		// child i to match mLabels[i].
		int count = mVoteView.getChildCount();
		for (int i = 0; i < count; i++) {
			initView(mVoteView.getChildAt(i), i);
		}
	}

	private void setupLabels() {
		if (mData != null) {
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			HashMap<String, Integer> tmp = new HashMap<String, Integer>();
			// the selected option is left out of the ranking
			int[] counts = new int[mData.optionSize()];
			// all sums every option's count, including the chosen one, so each percentage is a
			// share of all votes.
			int all = 0;

			int i = 0;
			for (OptionItem item : mData.getOptions()) {
				all += DataManager.getInstance(context).getOptionCount(item.optionId);
				if (i == selectedIndex) {
					counts[i] = 0;
				} else {
					counts[i] = DataManager.getInstance(context).getOptionCount(item.optionId);
				}
				i++;
			}

			// With no votes at all, no percentages are computed and both maps stay empty.
			if (all > 0) {
				for (OptionItem item : mData.getOptions()) {
					// map holds each option's percentage from Utils.calPercentInt and tmp holds
					// its raw count, both keyed by option id.
					map.put(item.optionId, Utils.calPercentInt(all, DataManager.getInstance(context).getOptionCount(item.optionId)));
					tmp.put(item.optionId, DataManager.getInstance(context).getOptionCount(item.optionId));
				}
				// After sorting, counts[0] and counts[1] are the two largest counts among the
				// options not chosen.
				sort(counts);
				reSortData(map);
			}

			mLabels = new Option[mData.optionSize()];
			int index = 0;
			for (OptionItem item : mData.getOptions()) {
				mLabels[index] = new Option(null);
				if (selectedIndex >= 0) {
					// An option gets percentage text only after a vote; an option missing from map
					// gets an empty string.
					mLabels[index].value = map.containsKey(item.optionId) ? appendPercentStr(map.get(item.optionId).intValue()) : "";
					if (index == selectedIndex) {
						mLabels[index].bgColor = R.color.option_selected;
						mLabels[index].txtColor = R.color.white;
					} else {
						if (all > 0) {

							// Example: counts 5, 3, 2 with option 0 chosen give counts {0, 3, 2},
							// sorted to {3, 2, 0}. Option 1 matches counts[0] and gets
							// option_highest, option 2 matches counts[1] and gets option_higher,
							// equal counts share a colour, and options with no votes stay white.
							int num = tmp.get(item.optionId);
							if (num == 0) {
								mLabels[index].bgColor = R.color.white;
								mLabels[index].txtColor = R.color.black;
							} else if (num == counts[0]) {
								mLabels[index].bgColor = R.color.option_highest;
								mLabels[index].txtColor = R.color.white;
							} else if (num == counts[1]) {
								mLabels[index].bgColor = R.color.option_higher;
								mLabels[index].txtColor = R.color.white;
							} else {
								mLabels[index].bgColor = R.color.option_extra;
								mLabels[index].txtColor = R.color.white;
							}
						} else {
							mLabels[index].bgColor = R.color.white;
							mLabels[index].txtColor = R.color.black;
						}
					}
				}
				index++;
			}
		}
	}

	// sorts the counts in descending order
	private void sort(int[] counts) {
		// Each pass moves the largest remaining count to position i by swapping in place.
		for (int i = 0; i < counts.length; i++) {
			for (int j = i + 1; j < counts.length; j++) {
				if (counts[j] > counts[i]) {
					int temp = counts[j];
					counts[j] = counts[i];
					counts[i] = temp;
				}
			}
		}
	}


	/**
	 * Display state for one tag: value is the percentage text and the colours are resource ids,
	 * with these defaults kept until setupLabels assigns others.
	 */
	public class Option {
		public Option(String v) {
			value = v;
		}
		public String value;

		public int bgColor = R.color.option_extra;

		public int txtColor = R.color.white;
	}

}
