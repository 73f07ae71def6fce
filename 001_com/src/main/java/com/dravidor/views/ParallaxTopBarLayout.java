/*
 * Builds its own three children in code and places them by hand: a back icon, a white title, and
 * an inflated favor item showing a count. The back icon sits in a top-bar band just below the
 * status bar, while the title and the favor item sit in the bottom strip, one top-bar height tall.
 * onMeasure sizes the title from the leftover width and records MAX_OFFSET_X.
 * updateTitleTranslation uses that value to slide the title right and up as the caller reports a
 * scroll offset. updateContent binds a character and wires favor clicks (login check, helper, vote
 * animation) and back clicks, both of which cast the context to Activity.
 */
package com.dravidor.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.statesync.ActorStateAsyncHelper;
import com.dravidor.utils.DataConvertUtil;
import com.dravidor.utils.ForceLoginHelper;
import com.dravidor.utils.UserUtil;
import com.dravidor.views.vote.AnimatorHelper;
import com.telmetor.bnf.utils.SysUtil;

public class ParallaxTopBarLayout extends ViewGroup {
    /**
     * Horizontal margin for the back icon and the title-width calculation; the default is replaced
     * in the constructor by the widget_margin dimension.
     */
    private int space = 40;

    private ImageView mBack;
    private TextView mTitle;
    private View mFavor;
    private ImageView mFavorImg;
    private TextView mFavorCount;
    private Context context;

    private int mTitleOffsetX = 0;
    private int mTitleOffsetY = 0;
    /**
     * Left position the title's left edge can slide to so that it clears the back icon plus one
     * margin on each side; it is recomputed on every measure pass.
     */
    private int MAX_OFFSET_X = 0;
    private int mTopbarHeight = 0;

    public ParallaxTopBarLayout(Context context) {
        this(context, null);
    }

    public ParallaxTopBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Praised state shown by the favor icon; it only flips when the vote animation ends, so during
     * a click it still holds the previous state.
     */
    private boolean isFavored = false;

    public ParallaxTopBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        space = getResources().getDimensionPixelOffset(R.dimen.widget_margin);
        mTopbarHeight = getResources().getDimensionPixelOffset(R.dimen.actionbar_height);
        mTitleOffsetX = getResources().getDimensionPixelOffset(R.dimen.widget_margin);
        statusBarHeight = SysUtil.getStatusHeight(context);
        setupData();
    }

    private int statusBarHeight = 0;

    private void setupData() {

        mBack = new ImageView(context);
        mBack.setScaleType(ImageView.ScaleType.CENTER);
        mBack.setImageResource(R.drawable.icon_new_back);
        addView(mBack);

        mTitle = new TextView(context);
        mTitle.setTextSize(20);
        mTitle.setTextColor(Color.WHITE);
        addView(mTitle);

        mFavor = LayoutInflater.from(context).inflate(R.layout.item_favor, null);
        mFavorCount = (TextView) mFavor.findViewById(R.id.favor_count);
        mFavorImg = (ImageView) mFavor.findViewById(R.id.favor_icon);
        addView(mFavor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Zero specs are UNSPECIFIED in both directions, so the back icon takes its drawable's
        // natural size.
        mBack.measure(0, 0);
        mFavor.measure(0, MeasureSpec.makeMeasureSpec(mTopbarHeight, MeasureSpec.EXACTLY));
        int backWidth = mBack.getMeasuredWidth();
        int favorWidth = mFavor.getMeasuredWidth();
        int wholeWidth = getMeasuredWidth();
        // Example: back 48, space 16, favor 80, whole width 720 gives MAX_OFFSET_X 80 and a title
        // width of 720-80-32-80 = 528.
        MAX_OFFSET_X = backWidth + space * 2;
        int titleWidth = wholeWidth - MAX_OFFSET_X - space * 2 - favorWidth;
        mTitle.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), 0);
    }

    private int offsety = 0;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centres the back icon vertically within the top-bar band that starts below the status
        // bar.
        int top = statusBarHeight + (mTopbarHeight - mBack.getMeasuredHeight()) / 2;
        mBack.layout(space + l, t + top, space + l + mBack.getMeasuredWidth(), top + t + mBack.getMeasuredHeight());

        // Centres the title within the last mTopbarHeight pixels of this view, using the title's
        // height from its previous layout pass.
        mTitleOffsetY = getHeight() - mTopbarHeight + (mTopbarHeight - mTitle.getHeight()) / 2;
        mTitle.layout(mTitleOffsetX + l, mTitleOffsetY + t - offsety, mTitleOffsetX + l + mTitle.getMeasuredWidth(), mTitleOffsetY + t + mTitle.getMeasuredHeight() - offsety);

        top = getHeight() - mTopbarHeight + (mTopbarHeight - mFavor.getHeight()) / 2;
        // The favor item is pinned flush to the right edge with no margin.
        mFavor.layout(r - mFavor.getMeasuredWidth(), t + top, r, top + t + mFavor.getMeasuredHeight());
    }

    public void updateTitleOffset(int offset) {
        updateTitleTranslation(offset);
    }

    public void updateTitleTranslation(int offset) {
        // Sliding starts once the bottom strip is one top-bar height above the pinned bar.
        // Example: height 600, bar 100, status 50 gives a threshold of 350. With MAX_OFFSET_X 80
        // and mTitleOffsetX 16, offset 400 gives 50*64/100 = 32, and offset 450 gives 64, so the
        // title reaches x 80.
        if (offset >= (getHeight() - mTopbarHeight * 2 - statusBarHeight)) {
            int translationX = (int) ((offset - getHeight() + mTopbarHeight * 2 + statusBarHeight) * 1.0f * (MAX_OFFSET_X - mTitleOffsetX) / mTopbarHeight);
            mTitle.setTranslationX(translationX);
        } else {
            mTitle.setTranslationX(0);
        }
        // Title and favor move up one pixel per pixel of offset, with no clamping.
        mTitle.setTranslationY(-offset);
        mFavor.setTranslationY(-offset);
    }

    /**
     * Both measuring and layout read this height, so a new layout pass is requested.
     */
    public void setTopbarHeight(int mTopbarHeight) {
        this.mTopbarHeight = mTopbarHeight;
        requestLayout();
    }

    public void updateContent(final DataConvertUtil.SimpleCharacter character, final ActorStateAsyncHelper mHelper, final View mRoot) {

        // Seeds the helper with the character's current praise state before any click can change
        // it.
        if (mHelper != null) {
            mHelper.updateactor(character.relatedId, character.praiseCount, character.isPraised());
        }
        isFavored = character.isPraised();
        mTitle.setText(character.actorName);
        setFavorCount(character.praiseCount);
        mFavorImg.setImageResource(isFavored ? R.drawable.icon_thumbfb : R.drawable.icon_thumbfw);
        mFavor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasLogin = UserUtil.isUserLogin();
                if (!hasLogin) {
                    // Not logged in: shows the login layout instead of voting.
                    showLoginLayout((Activity) context, mRoot);
                } else {
                    if (mHelper != null) {
                        mHelper.operate(character.relatedId);
                        // Asks for the count of the state after this click (!isFavored), since the
                        // flag has not flipped yet.
                        int count = mHelper.getFavorCount(character.relatedId, character.praiseCount, !isFavored);
                        setFavorCount(count);
                    }

                    AnimatorHelper.voteAnimation(mFavorImg, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Shows the icon for the new state, which is the opposite of the
                            // not-yet-flipped flag.
                            mFavorImg.setImageResource(isFavored ? R.drawable.icon_thumbfw : R.drawable.icon_thumbfb);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isFavored = !isFavored;
                        }
                    });
                }
            }
        });
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
    }

    /**
     * Zero or negative counts show blank text rather than a number.
     */
    private void setFavorCount(int favorCount) {
        if (favorCount > 0) {
            mFavorCount.setText("" + favorCount);
        } else {
            mFavorCount.setText("");
        }
    }

    private ForceLoginHelper mLoginHelper;

    /**
     * Creates one helper, bound to the first activity and view passed, and reuses it on every
     * later call.
     */
    private void showLoginLayout(Activity activity, View view) {
        if (mLoginHelper == null) {
            mLoginHelper = new ForceLoginHelper(activity, view);
        }
        mLoginHelper.showLoginLayout();
    }

    /**
     * Returns false when the login layout was never shown; otherwise it passes through the
     * helper's own result.
     */
    public boolean dismissLogin() {
        return mLoginHelper == null ? false : mLoginHelper.dismissLayout();
    }
}
