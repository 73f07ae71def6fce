/*
 * Shows one actor's page: the actor comes from the ACTOR intent extra, and the activity finishes
 * at once when that extra is missing. A square-ish header is built whose scroll position drives
 * the title offset, two blur layers and a top cover. Module data requested for the actor's
 * relatedId is turned into plugin layouts stacked in mLinear2, with an "actorHead" entry feeding
 * the header image and top bar instead. Clicks from those layouts come back through
 * OnHostClickListener and open the list, video or web screens.
 */
package com.dravidor.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dravidor.BaseActivity;
import com.dravidor.R;
import com.dravidor.model.HomeCategoryModel;
import com.dravidor.model.ThemeModel;
import com.dravidor.net.CommonDataLoader;
import com.dravidor.statesync.ActorStateAsyncHelper;
import com.dravidor.utils.DataConvertUtil;
import com.dravidor.utils.PositionManageUtil;
import com.dravidor.video.PlayActivity;
import com.dravidor.views.BlurringView;
import com.dravidor.views.ParallaxTopBarLayout;
import com.telmetor.bnf.OnHostClickListener;
import com.telmetor.bnf.dl.DLLayout;
import com.telmetor.bnf.model.Category;
import com.telmetor.bnf.model.CategorySimple;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.model.Character;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.utils.AppUtil;
import com.telmetor.bnf.utils.SysUtil;

import java.util.HashMap;

public class CharacterActivity extends BaseActivity implements OnHostClickListener {

	/**
	 * Intent extra key under which callers must pass a Serializable Character.
	 */
	public static final String ACTOR = "ACTOR";

	private View mBg;
	private View mRoot;
	private View mHeadLayout;
	private ImageView mHeadPlaceHolder;
	private ImageView mHeadImg;
	private BlurringView mBlurview;
	private BlurringView mBlurviewTop;
	private ParallaxTopBarLayout mTopBar;
	private LinearLayout mLinear;
	private LinearLayout mLinear2;
	private ScrollView mScrollview;
	private ImageView mImg;
	private ImageView mAvatar;
	private View mBlurTop;

	private Character mCharactor;
	private int mLastScrollY = 0;

	private int statusHeight = 0;
	/**
	 * Placeholder value; onCreate replaces it with the actionbar_height dimension before any
	 * scroll math runs.
	 */
	private int topbarheight = 200;
	private int count = 0;
	/**
	 * Header height: screen width plus status bar height, set in onCreate and used by every scroll
	 * calculation.
	 */
	private int targetHeight;

	private PositionManageUtil mPositionManager;
	private PluginPackageManager mPluginManager;
	private ActorStateAsyncHelper mStateHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.setTranslucentStatus(this, true);
		setContentView(R.layout.layout_character);
		mRoot = findViewById(R.id.character_root);
		mCharactor = (Character) getIntent().getSerializableExtra(ACTOR);

		if (mCharactor == null) {
			finish();
			return;
		}

		statusHeight = SysUtil.getStatusHeight(this);
		topbarheight = getResources().getDimensionPixelOffset(R.dimen.actionbar_height);
		mBlurTop = findViewById(R.id.blurring_top);
		mLinear = (LinearLayout) findViewById(R.id.linearlayout);
		mLinear2 = (LinearLayout) findViewById(R.id.linearlayout2);
		mScrollview = (ScrollView) findViewById(R.id.scrollview);
		mImg = (ImageView) findViewById(R.id.cover);
		mAvatar = (ImageView) findViewById(R.id.avatar);
		mBg = findViewById(R.id.bg_layout);
		mHeadLayout = findViewById(R.id.avatar_header_layout);
		mHeadPlaceHolder = (ImageView) findViewById(R.id.avatar_header);
		mHeadImg = (ImageView) findViewById(R.id.avatar_header_real);
		mBlurview = (BlurringView) findViewById(R.id.blurring_view);
		mBlurview.setBlurredView(mBg);
		mBlurviewTop = (BlurringView) findViewById(R.id.blurring_view_top);
		mBlurviewTop.setBlurredView(mBg);
		mTopBar = (ParallaxTopBarLayout) findViewById(R.id.topbar);
		mPositionManager = new PositionManageUtil(mScrollview);
		// Scroll threshold T = targetHeight - topbarheight - statusHeight. Example: width 1080,
		// status 60, bar 150 gives targetHeight 1140 and T 930; at scroll 465 the title offset is
		// 465 and the top blur alpha 0.5, and from 930 on both stay at 930 and 1.0.
		mScrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

			@Override
			public void onScrollChanged() {
				final int t = mScrollview.getScrollY();
				// Listener fires on any tree scroll, so unchanged offsets are skipped.
				if (t != mLastScrollY) {
					mLastScrollY = t;
					if (t >= targetHeight - topbarheight - statusHeight) {
						mTopBar.updateTitleOffset(targetHeight - topbarheight - statusHeight);
					} else {
						mTopBar.updateTitleOffset(t);
					}
					// Distance of the header's bottom edge below the top; the lower blur follows
					// it but never goes above 0.
					int h = targetHeight - t;
					mBlurview.setTranslationY(h < 0 ? 0 : h);
					mBlurview.invalidate();
					mBlurviewTop.setTranslationY(-t);
					float alpha = t > targetHeight - topbarheight - statusHeight ? 1
							: (t * 1.0f / (targetHeight - topbarheight - statusHeight));
					mBlurviewTop.setAlpha(alpha);
					mBlurviewTop.invalidate();
					// Once the header has scrolled fully out (h < 0) the cover is pinned at
					// -targetHeight rather than tracking further, and it fades out as the top blur
					// fades in.
					mBlurTop.setTranslationY(h < 0 ? -targetHeight : -t);
					mBlurTop.setAlpha(1 - alpha);

					if (count % 3 == 0) {
						if (mPositionManager != null) {
							mPositionManager.listener(t);
						}
					}
				}

			}
		});
		targetHeight = SysUtil.getAbsoluteScreenWidth(this) + statusHeight;
		View headerView = new View(this);
		// Spacer of height T plus the top padding (bar + status) makes content begin exactly
		// targetHeight down, under the header.
		mLinear.addView(headerView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, targetHeight - topbarheight - statusHeight));
		mScrollview.setPadding(0, topbarheight + statusHeight, 0, 0);
		((android.widget.RelativeLayout.LayoutParams) mTopBar.getLayoutParams()).height = targetHeight;
		mTopBar.setTopbarHeight(topbarheight);
		mTopBar.updateContent(DataConvertUtil.toSimpleCharacter(mCharactor), null, mRoot);

		// Lower blur starts pushed down by the full header height, matching h at scroll 0.
		mBlurview.setTranslationY(targetHeight);

		((android.widget.RelativeLayout.LayoutParams) mBlurTop.getLayoutParams()).height = targetHeight;
		((android.widget.RelativeLayout.LayoutParams) mBlurviewTop.getLayoutParams()).height = targetHeight;
		((FrameLayout.LayoutParams) mHeadLayout.getLayoutParams()).height = targetHeight;

		mPluginManager = PluginPackageManager.getmInstance(this);
		mStateHelper = ActorStateAsyncHelper.getInstance(this);

		// Modules are requested only after all header sizes are set, since setupModules reads the
		// layout state built above.
		loadContent();
		reportUmengEvent("TO_CHARACTER", mCharactor.actorName);
	}

	private void loadContent() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("templateCode", "actor");
		params.put("relatedId", mCharactor.relatedId);
		// Only a non-null, successful response builds modules; the no-permission callback leaves
		// the page with just the header.
		PluginPackageManager.getmInstance(this).getData(params, new PluginPackageManager.IModuleStateListener() {
			@Override
			public void deliverResponse(HomeCategoryModel homeCategoryModel) {
				if (homeCategoryModel != null && homeCategoryModel.success()) {
					setupModules(homeCategoryModel);
				}
			}

			@Override
			public void deliverNoAccessPermissionError() {
			}
		});
	}

	private int getThemeColor() {
		ThemeModel model = mPluginManager.getTheme();
		// Returns 0 when no theme is loaded, which setupModules treats as "use R.color.theme".
		return model == null ? 0 : model.getThemeColor();
	}

	private void setupModules(HomeCategoryModel beans) {
		if (mPluginManager != null) {
			int themeColor = getThemeColor();
			if (themeColor == 0) {
				themeColor = getResources().getColor(R.color.theme);
			}

			// Any earlier module views are cleared first so a repeated response does not stack
			// duplicates.
			if (beans != null && beans.success() && beans.size() > 0) {
				mLinear2.removeAllViews();
				int size = beans.data.size();
				int index = 0;
				for (Category each : beans.data) {
					// Only categories with an installed module and at least one item get a layout;
					// others are skipped, except an "actorHead" entry, which updates the header.
					if (mPluginManager.hasModule(each.modelCode) && each.size() > 0) {
						each.templateType = "actor";
						try {
							DLLayout layout = mPluginManager.inflatePluginLayout(this, each.modelCode,
									each.launchclass, true);
							if (layout != null) {
								mLinear2.addView(layout);
								if (mPositionManager != null) {
									layout.registToManager(mPositionManager);
								}
								layout.setOnHostClickListener(this);
								layout.fillData(each);
								if (themeColor != 0) {
									layout.setTheme(themeColor);
								}
								// index advances once per category and a failed inflation cancels
								// that step; a divider follows each added layout unless index has
								// reached the last position of beans.data.
								if (index != size - 1) {
									addDivider();
								}
							} else {
								index--;
							}
						} catch (Exception e) {
							e.printStackTrace();
							index--;
						}
					} else if ("actorHead".equalsIgnoreCase(each.modelCode)) {
						setupActorHeader(DataConvertUtil.parseActorHeader(each.dataDetail));
					}
					index++;
				}
			}
			// Runs even when no modules were added, after all layouts have registered with the
			// position manager.
			if (mPositionManager != null) {
				mPositionManager.reportItemsPosition();
				mPositionManager.storeListenerPositions(500);
			}
		}

	}

	private void addDivider() {
		View divider = new View(this);
		divider.setBackgroundResource(R.color.divider_color);
		int padding = getResources().getDimensionPixelOffset(R.dimen.widget_margin);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		lp.leftMargin = padding;
		lp.rightMargin = padding;
		mLinear2.addView(divider, lp);
	}

	/**
	 * Null input does nothing. Otherwise the top bar is refreshed with the state helper, the
	 * picture is loaded, and the cover and placeholder fade from 1 to 0 over 500 ms before being
	 * set to GONE.
	 */
	public void setupActorHeader(DataConvertUtil.SimpleCharacter t) {
		if (t != null) {
			mTopBar.updateContent(t, mStateHelper, mRoot);
			CommonDataLoader.getInstance(this).startImageRequestWithoutSize(t.picurl, new BitmapListener() {
				@Override
				public void onResponse(Bitmap bitmap) {
					mAvatar.setImageBitmap(bitmap);
					mHeadImg.setImageBitmap(bitmap);

					ValueAnimator animator = ValueAnimator.ofFloat(1, 0.0f);
					animator.setDuration(500);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = (Float) animation.getAnimatedValue();
							mImg.setAlpha(value);
							mHeadPlaceHolder.setAlpha(value);
							// The blur draws mBg, so it is redrawn each frame to pick up the
							// fading views.
							mBlurview.invalidate();
						}
					});
					animator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mImg.setVisibility(View.GONE);
							mHeadPlaceHolder.setVisibility(View.GONE);
						}
					});
					animator.start();
				}

			}

			);
		}
	}

	@Override
	public void onClickToList(CategorySimple simple) {
		Intent intent = new Intent(this, CategoryListActivity.class);
		intent.putExtra("CATEGORY", simple);
		// The category is tagged with this actor's relatedId before the list screen is launched.
		simple.relatedId = mCharactor.relatedId;
		startActivity(intent);
	}

	@Override
	public void onClickToCharacter(Character character) {

	}

	@Override
	public void onClickToVideo(ChannelDetail detail) {
		reportUmengEvent("FROM_CHARACTER_TO_VIDEO", appendLabels(detail.videoid, detail.videoTitle));
		Intent intent = new Intent(this, PlayActivity.class);
		intent.putExtra("CHANNEL_ITEM", detail);
		startActivity(intent);
	}

	@Override
	public void onClickToWap(String url,String title) {
		Intent intent = new Intent(this, WapActivity.class);
		intent.putExtra(WapActivity.WEB_URL, url);
		intent.putExtra(WapActivity.WEB_TITLE, title);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first gives the top bar a chance to close its login panel; the key is consumed only
		// if it did.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mTopBar != null) {
				if (mTopBar.dismissLogin()) {
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
