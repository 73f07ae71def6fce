/*
 * Builds the guest section: a header with a title, an optional description and an arrow, then a
 * row of guest tiles created from the category's raw data entries. fillData copies the category
 * into a CategorySimple for the header click, parses each entry into a Character and loads a
 * GuestItem for it, keeping the tiles in mAnimItems. Registering with an IPositionManager hides
 * the tile row, and the manager's notifyAnim then fades in the header and plays the tiles'
 * entrances one after another. Since mAnimated is never cleared, the entrance plays at most once
 * per instance.
 */
package com.telmetor.pluginguest;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmetor.bnf.dl.DLLayout;
import com.telmetor.bnf.dl.IPositionListener;
import com.telmetor.bnf.dl.IPositionManager;
import com.telmetor.bnf.model.Category;
import com.telmetor.bnf.model.CategorySimple;
import com.telmetor.bnf.model.Character;
import com.telmetor.bnf.utils.DynamicLoaderHelper;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.SysUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 嘉宾WIDGET layout
 * 
 */
public class WidgetGuest extends DLLayout {

	// ====ui

	private LinearLayout mLayoutGroup;

	private View mFlag;
	private TextView mTitle;
	private TextView mMore;
	private View mHeadLayout;
	private ImageView mArrow;

	// items animated after the header
	private List<IPositionListener> mAnimItems;

	/**
	 * Non-null while registered; registToManager refuses a second registration and notifyAnim
	 * requires it.
	 */
	private IPositionManager mManager;

	/**
	 * Header click payload, a copy of the category's identifying fields built in fillData.
	 */
	private CategorySimple mCate;

	private AtomicBoolean mAnimated = new AtomicBoolean(false);

	public WidgetGuest(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WidgetGuest(Context context) {
		this(context, null);
	}

	public WidgetGuest(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflates widget_guest and caches the header views; the header parts start transparent until
	 * showHeader fades them in.
	 */
	public void initViews() {

		inflate(LayoutInflater.from(context), R.layout.widget_guest, this,
				true);

		mLayoutGroup = (LinearLayout) findViewById(R.id.guest_widget_group);

		mFlag = findViewById(R.id.header_flag);
		mTitle = (TextView) findViewById(R.id.header_widget_title);
		mMore = (TextView) findViewById(R.id.header_widget_more);
		mHeadLayout = findViewById(R.id.header_widget_layout);
		mArrow = (ImageView) findViewById(R.id.header_widget_arrow);
		mArrow.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_rightarrow));

		mFlag.setAlpha(0);
		mTitle.setAlpha(0);
		mMore.setAlpha(0);
		mArrow.setAlpha(0f);
	}

	public void fillData(Object o) {
		int width = SysUtil.getAbsoluteScreenWidth(context);
		int space = getResources().getDimensionPixelOffset(
				R.dimen.widget_margin);
		// Room for four tiles between six margins: width 1080 and space 20 give (1080 - 120) / 4 =
		// 240 pixels. It is computed before the type check.
		int itemW = (width - space * 6) / 4;

		// Non-Category input adds nothing and leaves mAnimItems null, which notifyAnim tolerates.
		if (o == null || !(o instanceof Category))
			return;

		mAnimItems = new ArrayList<IPositionListener>();

		Category category = (Category) o;

		mCate = new CategorySimple();
		mCate.launchclass = category.launchclass;
		mCate.modelCode = category.modelCode;
		mCate.modelDesc = category.modelDesc;
		mCate.modelName = category.modelName;
		mCate.templateType = category.templateType;
		mCate.relatedId = category.relatedId;

		mTitle.setText(category.modelName);
		// The header becomes clickable only when a description exists.
		if (StringUtils.isNotBlank(category.modelDesc)) {
			mMore.setText(category.modelDesc);
			mHeadLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mHostClickListener != null) {
						mHostClickListener.onClickToList(mCate);
					}
				}
			});
		} else {
			mMore.setVisibility(View.GONE);
			mArrow.setVisibility(View.GONE);
		}

		List datas = category.dataDetail;
		int size = datas.size();
		// Each entry must be a LinkedHashMap whose keys are handled as in CharacterItem: matched
		// ignoring case, guest keys sharing actor fields, and praiseCount a Double truncated to
		// int.
		for (int i = 0; i < size; i++) {

			// item parse
			final Character cItem = new Character();
			@SuppressWarnings("unchecked")
			LinkedHashMap<String, Object> lhm = (LinkedHashMap<String, Object>) datas
					.get(i);
			Set<String> keySet = lhm.keySet();
			Iterator<String> keyIterator = keySet.iterator();

			while (keyIterator.hasNext()) {

				String key = keyIterator.next();
				Object value = lhm.get(key);

				if ("actorName".equalsIgnoreCase(key)) {
					cItem.actorName = (String) value;

				} else if ("actorPic".equalsIgnoreCase(key)) {
					cItem.actorPic = (String) value;

				} else if ("actorDesc".equalsIgnoreCase(key)) {
					cItem.actorDesc = (String) value;

				} else if ("guestName".equalsIgnoreCase(key)) {
					cItem.actorName = (String) value;

				} else if ("guestPic".equalsIgnoreCase(key)) {
					cItem.actorPic = (String) value;

				} else if ("praiseCount".equalsIgnoreCase(key)) {
					cItem.praiseCount = (int) ((Double) value).doubleValue();

				} else if ("relatedId".equalsIgnoreCase(key)) {
					cItem.relatedId = (String) value;

				} else if ("guestDesc".equalsIgnoreCase(key)) {
					cItem.actorDesc = (String) value;

				} else if ("praised".equalsIgnoreCase(key)) {
					cItem.praised = (String) value;

				} else if ("period".equalsIgnoreCase(key)) {
					cItem.period = (String) value;

				} else if ("isNotClick".equalsIgnoreCase(key)) {
					cItem.isNotClick = (String) value;
				}
			}

			// insert item
			GuestItem item = (GuestItem) DynamicLoaderHelper.loadTargetLayout(
					context, getDLPluginPackage(), GuestItem.class.getName());

			LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(itemW,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// Tiles get a fixed width and wrapped height; resizeImgSize then makes the picture
			// itemW square and must run before fillData, which draws into that image.
			mLayoutGroup.addView(item, prams);

			item.resizeImgSize(itemW);
			item.fillData(cItem);
			// Replaces the listener GuestItem.fillData set, adding the canClick check.
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mHostClickListener != null && cItem.canClick()) {
						mHostClickListener.onClickToCharacter(cItem);
					}
				}
			});
			// Hidden until its own notifyAnim, which fades the whole tile in.
			item.setAlpha(0);
			mAnimItems.add(item);

			// A spacer of space by space pixels separates tiles, with none after the last; spacers
			// are not in mAnimItems, so the stagger index counts tiles only.
			if (i != size - 1) {
				mLayoutGroup
						.addView(new View(context), new LinearLayout.LayoutParams(
								space, space));
			}
		}
	}

	private void showHeader(int animDelay) {

		ObjectAnimator alphaTitle = ObjectAnimator.ofFloat(mTitle, "alpha", 0,
				1);
		alphaTitle.setDuration(300);
		// The title starts at animDelay; the description, arrow and flag start 200 ms later.
		if (animDelay > 0) {
			alphaTitle.setStartDelay(animDelay);
		}

		ObjectAnimator alphaDes = ObjectAnimator.ofFloat(mMore, "alpha", 0, 1);
		alphaDes.setDuration(300);
		alphaDes.setStartDelay(animDelay + 200);

		ObjectAnimator alphaArrow = ObjectAnimator.ofFloat(mArrow, "alpha", 0,
				1);
		alphaArrow.setDuration(300);
		alphaArrow.setStartDelay(animDelay + 200);

		ObjectAnimator translate = ObjectAnimator.ofFloat(mFlag,
				"translationY", -mFlag.getHeight(), 0);
		translate.setDuration(300);
		translate.setStartDelay(animDelay + 200);
		translate.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				mFlag.setAlpha(1);
			}
		});

		AnimatorSet mSet = new AnimatorSet();
		// playTogether keeps each animator's own start delay, so the stagger still holds.
		mSet.playTogether(alphaTitle, alphaDes, alphaArrow, translate);
		mSet.start();

	}

	@Override
	public void notifyAnim(int animDelay) {
		// Runs only while registered and only once: the flag is set here and nothing clears it.
		if (mManager == null || mAnimated.get())
			return;
		mAnimated.set(true);

		// show the layout, animate the header, then the items 300 ms later
		mLayoutGroup.setVisibility(View.VISIBLE);
		showHeader(animDelay);
		if (mAnimItems != null) {
			// Tiles start 300 ms after the header, each 200 ms after the previous, so with
			// animDelay 0 they start at 300, 500, 700 ms and so on.
			notifyItemAnim(animDelay + 300);
		}
	}

	private void notifyItemAnim(int animDelay) {
		int i = 0;
		for (IPositionListener item : mAnimItems) {
			item.notifyAnim(animDelay + i++ * 200);
		}
	};

	public void registToManager(IPositionManager manager) {
		// Already registered instances and null managers are ignored; the tile row stays hidden
		// until notifyAnim.
		if (mManager != null || manager == null)
			return;
		manager.add(this);
		mManager = manager;
		mLayoutGroup.setVisibility(View.INVISIBLE);
	}

	public void unreistFromManager(IPositionManager manager) {
		// Removes the widget from the given manager and clears the stored one.
		if (mManager == null || manager == null)
			return;
		manager.remove(this);
		mManager = null;
	}

	public int[] getLocations() {
		int[] locs = new int[2];
		getLocationOnScreen(locs);
		try {
			// Shifts y to the widget's vertical middle, so a top of 800 and a height of 400 report
			// 1000.
			locs[1] = locs[1] + getHeight() / 2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return locs;
	}

	public void setTheme(int themeColor) {
		// Colors the header flag.
		mFlag.setBackgroundColor(themeColor);
	}

}
