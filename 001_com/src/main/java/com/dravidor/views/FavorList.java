/*
 * Shows a collapsible list of goods rows under a clickable icon, with a numeric badge giving the
 * row count. addItems, addItem and remove edit the rows in mContent and keep the dividers, badge
 * and panel height in step. Clicking the icon opens or closes the panel (mBg with its scroll view)
 * through a circular clip animation. While mRunning is set, drawChild clips every child to a
 * circle whose radius the running animator updates. The flag sizeFixed makes the panel height be
 * computed once per change to the rows, on the next open.
 */
package com.dravidor.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.model.GoodsItem;
import com.dravidor.net.CommonDataLoader;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.Utils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FavorList extends LinearLayout {

    /**
     * onClicked fires on every icon click before the toggle; hideGoods fires only when the click
     * opens the panel.
     */
    public interface ICartClickListener {
        void hideGoods();

        void onClicked();
    }

    private View mRoot;
    private ImageView mFavorIcon;
    private View mDivider;
    private ImageView mFavorDes;
    private View mBg;
    private ScrollView mScrollView;
    private LinearLayout mContent;
    private View mTool;
    private BadgeView mBadgeView;
    /**
     * False after any row change, so the next displayFavorList(true, false) recomputes the panel
     * height; set true once it has.
     */
    private boolean sizeFixed = false;
    /**
     * Per-row height used in the panel size sum; it stays 0 until a row is added or removed.
     */
    private int itemHeight = 0;

    /**
     * True while a reveal animation runs; it blocks a second animation from starting and turns on
     * clipping in drawChild.
     */
    private AtomicBoolean mRunning = new AtomicBoolean(false);

    /**
     * Circle centre for the clip, taken from the icon's screen position and shifted up by
     * getOffset.
     */
    private int centerX = 0;
    private int centerY = 0;
    /**
     * Current clip radius, written by the reveal animator on each frame.
     */
    private int mRadius;

    /**
     * One path reused by every clipped draw and reset before each use.
     */
    private Path mRevealPath = new Path();

    /**
     * Optional view whose height, while it is visible, is subtracted from the circle centre's y.
     */
    private View mAnchor;


    public FavorList(Context context) {
        this(context, null);
    }

    public FavorList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavorList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mRadius = 0;

        mRoot = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_card_goodslist, this);

        mFavorIcon = (ImageView) findViewById(R.id.list_icon);
        mFavorDes = (ImageView) findViewById(R.id.list_des);
        mDivider = findViewById(R.id.list_divider);
        mBg = findViewById(R.id.list_bg);
        mScrollView = (ScrollView) findViewById(R.id.list_scroll);
        mContent = (LinearLayout) findViewById(R.id.list_content);
        mTool = findViewById(R.id.list_tool);
        mBadgeView = (BadgeView) findViewById(R.id.list_badge);
        // Starts with the panel collapsed; reset=true skips the height calculation, which would
        // have nothing to measure yet.
        displayFavorList(false, true);
    }

    public void initClickEvent(final ICartClickListener listener) {
        mFavorIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClicked();
                }

                // The panel background's visibility decides the direction: visible closes it,
                // anything else opens it.
                int show = mBg.getVisibility();
                if (show == View.VISIBLE) {
                    hideList();
                } else {
                    // The panel is made visible before showList so the growing circle has content
                    // to clip.
                    displayFavorList(true, false);
                    showList();
                    if (listener != null) {
                        listener.hideGoods();
                    }
                }
            }
        });

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Falls back to 150 when the icon has not been laid out yet and reports width 0.
     */
    public int getIconWidth() {
        int ret = mFavorIcon.getWidth();
        if (ret == 0) {
            ret = 150;
        }
        return ret;
    }

    public void addItems(List<GoodsItem> goodsList, boolean anim) {
        if (goodsList == null || goodsList.size() == 0) {
            return;
        }

        // Visibility is read before being forced to VISIBLE, so the fade-in below runs only when
        // the view was hidden before this call.
        boolean visible = this.getVisibility() == View.VISIBLE;
        this.setVisibility(View.VISIBLE);

        {
            // Each goods entry becomes one inflated row appended to the end of mContent.
            for (GoodsItem goods : goodsList) {


                View item = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_goods, null);
                ImageView logo = (ImageView) item.findViewById(R.id.goods_logo);
                TextView des = (TextView) item.findViewById(R.id.goods_des);
                TextView operator = (TextView) item
                        .findViewById(R.id.goods_operator);
                View divider = item.findViewById(R.id.goods_divider);

                mContent.addView(item);
                // The goods id tag is what remove later finds the row by.
                item.setTag(goods._id);

                // Only the first row in the list hides its divider, so dividers sit between rows.
                if (mContent.getChildCount() == 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }

                // send net request to fetch image
                CommonDataLoader.getInstance(getContext())
                        .startImageLoaderWithDefaultImg(logo, goods.picturl);

                des.setText(goods.name);
                operator.setText(goods.goodstype);
                operator.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        }

        // Clearing sizeFixed forces the panel height to be recomputed from the new row count.
        itemHeight = Utils.dip2px(getContext(), 60);
        sizeFixed = false;

        int show = mBg.getVisibility();
        // If the panel is already open its height is refreshed now rather than on the next open.
        if (show == View.VISIBLE) {
            displayFavorList(true, false);
        }
        requestLayout();

        int counts = mContent.getChildCount();
        // The badge shows the total number of rows, not the number just added.
        mBadgeView.setText(counts);

        if (anim) {
            if (!visible) {
                animShowCart();
            }
        }

    }

    /**
     * Same steps as addItems for a single goods entry; a null entry is ignored.
     */
    public void addItem(GoodsItem goods, boolean anim) {

        if (goods == null) {
            return;
        }

        boolean visible = this.getVisibility() == View.VISIBLE;
        this.setVisibility(View.VISIBLE);

        {
            View item = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_goods, null);
            ImageView logo = (ImageView) item.findViewById(R.id.goods_logo);
            TextView des = (TextView) item.findViewById(R.id.goods_des);
            TextView operator = (TextView) item
                    .findViewById(R.id.goods_operator);
            View divider = item.findViewById(R.id.goods_divider);

            mContent.addView(item);
            item.setTag(goods._id);

            if (mContent.getChildCount() == 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            // send net request to fetch image
            CommonDataLoader.getInstance(getContext())
                    .startImageLoaderWithDefaultImg(logo, goods.picturl);

            des.setText(goods.name);
            operator.setText(goods.goodstype);
            operator.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

        itemHeight = Utils.dip2px(getContext(), 60);
        sizeFixed = false;

        int show = mBg.getVisibility();
        if (show == View.VISIBLE) {
            displayFavorList(true, false);
        }
        requestLayout();

        int counts = mContent.getChildCount();
        mBadgeView.setText(counts);

        if (anim) {
            if (!visible) {
                animShowCart();
            }
        }

    }

    /**
     * Removes the row tagged with goodsId and redoes dividers, panel height and badge; a blank id
     * does nothing.
     */
    public void remove(String goodsId) {
        if (StringUtils.isBlank(goodsId)) {
            return;
        }

        View remove = mContent.findViewWithTag(goodsId);
        mContent.removeView(remove);

        // Dividers are reset for every remaining row, because the removed row may have been the
        // first one.
        if (mContent.getChildCount() != 0) {
            for (int i = 0; i < mContent.getChildCount(); i++) {
                View child = mContent.getChildAt(i);
                View divider = child.findViewById(R.id.goods_divider);
                divider.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
            }
        }

        itemHeight = Utils.dip2px(getContext(), 60);
        sizeFixed = false;

        int show = mBg.getVisibility();
        if (show == View.VISIBLE) {
            displayFavorList(true, false);
        }
        requestLayout();

        int counts = mContent.getChildCount();
        // The badge is updated only while the whole view is visible.
        if (this.getVisibility() == View.VISIBLE) {
            mBadgeView.setText(counts);
        }
    }

    /**
     * Fades the view in over 300 ms; manageVisible at the start makes it VISIBLE only if there are
     * rows.
     */
    private void animShowCart() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        anim.setDuration(300);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                manageVisible(false, true);
            }
        });
        anim.start();
    }

    /**
     * Fades the view out over 300 ms and then sets it GONE through manageVisible.
     */
    private void hideCart() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        anim.setDuration(300);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                manageVisible(false, false);
            }
        });
        anim.start();
    }

    /**
     * The view is shown only when visible is true and at least one row exists; otherwise it
     * becomes GONE. list=true also collapses the panel.
     */
    public void manageVisible(boolean list, boolean visible) {
        if (visible && mContent != null && mContent.getChildCount() > 0) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }

        if (list) {
            displayFavorList(false, false);
        }
    }

    /**
     * True only when both this view and its panel are visible.
     */
    public boolean isShowing() {
        return this.getVisibility() == VISIBLE
                && mBg.getVisibility() == View.VISIBLE;
    }

    /**
     * show=true opens the panel and swaps the icon image; show=false hides the panel parts and
     * restores the other image.
     */
    public void displayFavorList(boolean show, boolean reset) {
        if (show) {
            mFavorDes.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);
            mBg.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.VISIBLE);
            mFavorIcon.setImageResource(R.drawable.icon_cart_1);

            // Example: itemHeight 120, three rows and a tool bar 100 high give 460; if this view
            // is 400 high, mBg gets 400 and the scroll view 300, else 460 and 360.
            if (!sizeFixed && !reset) {
                int desireSize = itemHeight * mContent.getChildCount()
                        + mTool.getHeight();
                int maxSize = getHeight();

                mBg.getLayoutParams().height = desireSize > maxSize ? maxSize
                        : desireSize;
                mScrollView.getLayoutParams().height = desireSize > maxSize ? maxSize
                        - mTool.getHeight()
                        : desireSize - mTool.getHeight();
                sizeFixed = true;
            }

        } else {
            mFavorDes.setVisibility(View.GONE);
            mDivider.setVisibility(View.INVISIBLE);
            mBg.setVisibility(View.GONE);
            mScrollView.setVisibility(View.GONE);
            mFavorIcon.setImageResource(R.drawable.icon_cart_2);
        }
    }

    /**
     * Clips each child to the current circle only while an animation runs; otherwise children draw
     * normally.
     */
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (mRunning.get()) {
            // The canvas is saved and restored around the clip so it does not carry over to the
            // next child.
            final int index = canvas.save();

            mRevealPath.reset();

            mRevealPath.addCircle(centerX, centerY, mRadius, Path.Direction.CW);
            canvas.clipPath(mRevealPath);

            boolean result = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(index);
            return result;
        } else {
            return super.drawChild(canvas, child, drawingTime);
        }
    }

    private void toggleAnim(boolean running) {
        this.mRunning.set(running);
    }

    /**
     * Runs a 500 ms animator that moves mRadius from fromRadius to endRadius and redraws on each
     * frame. A call while one is running is ignored.
     */
    private void reveal(boolean reveal, final int fromRadius,
                        final int endRadius, Animator.AnimatorListener listener) {
        if (!mRunning.get()) {
            toggleAnim(true);
            // reveal=true drives the value from 0 to 1, false from 1 to 0; with false the radius
            // therefore runs from endRadius to fromRadius.
            ValueAnimator va = ValueAnimator.ofFloat(reveal ? 0 : 1,
                    reveal ? 1 : 0);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    // Example: from 75 to 500 at value 0.5 gives 75 + 425 × 0.5 = 287.5, cast to
                    // 287.
                    mRadius = (int) (fromRadius + (endRadius - fromRadius)
                            * value);
                    invalidate();
                }
            });
            // With no listener, the end of the animation clears mRunning; a listener passed in
            // replaces this and must clear the flag itself.
            if (listener == null) {
                va.addListener(new AnimatorListenerAdapter() {

                    public void onAnimationEnd(Animator animation) {
                        toggleAnim(false);
                    }
                });
            } else {
                va.addListener(listener);
            }

            va.setDuration(500);
            va.start();
        }
    }

    /**
     * Distance from the point (arcx, arcy) to the top right corner of mBg on screen, less 50;
     * showList and hideList use it as the circle's large radius.
     */
    private int getFinalRaius(int arcx, int arcy) {
        int[] location = new int[2];
        mBg.getLocationOnScreen(location);
        int sy = location[1];
        int x = Math.abs(arcx - (location[0] + getWidth()));
        int y = Math.abs(arcy - sy);
        return (int) Math.hypot(x, y) - 50;
    }

    /**
     * Grows the clip circle from half the icon width to the panel corner distance.
     */
    private void showList() {
        if (!mRunning.get()) {

            int[] location = new int[2];
            mFavorIcon.getLocationOnScreen(location);

            centerX = location[0] + mFavorIcon.getWidth() / 2;
            // centerY is shifted by the anchor height, while the radius is measured from the
            // unshifted icon centre.
            centerY = location[1] + mFavorIcon.getHeight() / 2 - getOffset();
            reveal(true, mFavorIcon.getWidth() / 2,
                    getFinalRaius(centerX, location[1] + mFavorIcon.getHeight()
                            / 2), null);
        }
    }

    /**
     * Shrinks the circle from the corner distance to half the icon width, then clears mRunning and
     * collapses the panel.
     */
    public void hideList() {
        if (!mRunning.get()) {
            int[] location = new int[2];
            mFavorIcon.getLocationOnScreen(location);
            centerX = location[0] + mFavorIcon.getWidth() / 2;
            centerY = location[1] + mFavorIcon.getHeight() / 2 - getOffset();

            int minRadius = mFavorIcon.getWidth() / 2;
            // reveal=true with the radii swapped shrinks the circle, since the value still runs
            // from 0 to 1.
            reveal(true, getFinalRaius(centerX, location[1]
                    + mFavorIcon.getHeight() / 2), minRadius,
                    new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            toggleAnim(false);
                            displayFavorList(false, false);
                        }
                    });

        }
    }

    public void setAnchor(View anchor) {
        mAnchor = anchor;
    }

    /**
     * Anchor height when the anchor is set and visible, else 0.
     */
    public int getOffset() {
        if (mAnchor != null && mAnchor.getVisibility() == View.VISIBLE) {
            return mAnchor.getHeight();
        }
        return 0;
    }
}
