/*
 * Shows a product hotspot over content, a card for the product when the hotspot is tapped, and an
 * image that flies along a Bezier curve when the card asks for it. showHotpot adds a full-size
 * GoodsHotpotView, and its tap calls registerListener, which either hides the current card or
 * builds a CardGoods and fades it in from the tap point. Animators only write mDetailX/mDetailY or
 * mImgX/mImgY and call requestLayout. onLayout then places the children from those fields.
 * mAnimatingGoods makes any fade-in or fade-out asked for while another is running a no-op.
 */
package com.dravidor.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravidor.control.BezierAnimHelper;
import com.dravidor.model.GoodsModel;
import com.dravidor.net.CommonDataLoader;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 热点layout，负责控制卡片的位置
 */
public class GoodsHotpotLayout extends FrameLayout implements
        CardGoods.IAnimToCart {

    /**
     * Length in milliseconds of both the card fade-in and the card fade-out animators.
     */
    private static final int FADE_DURATION = 150;

    /**
     * The card now shown, or null when there is none. It is created in registerListener and
     * cleared only when the fade-out ends, so it stays non-null while it fades.
     */
    private CardGoods mGoods;
    // 点击的热点View
    private GoodsHotpotView mHotpotView;
    // 商品卡片的数据
    private GoodsModel mData;
    // 卡片动画所用的Imageview
    private ImageView mImgView;
    // 卡片的位置
    private int mDetailX = 0;
    private int mDetailY = 0;
    // 卡片动画所用的Imageview的位置
    private int mImgX;
    private int mImgY;
    private Context mContext;
    // 防止重复触发动画
    private AtomicBoolean mAnimatingGoods = new AtomicBoolean(false);

    /**
     * Listener from showHotpot. anim needs it for the cart location and returns early while it is
     * null.
     */
    private IAddFavorListener iAddFavorListener;

    /**
     * Callbacks the host supplies. This layout itself calls getProgress, getCardPosition,
     * hideFavorCart and getCartLocation, and it hands the same object to the card through init.
     */
    public interface IAddFavorListener {
        public int getProgress();

        public int[] getCartLocation();

        /**
         * Expected to hold two fractions of this layout's width and height. registerListener
         * ignores any other length.
         */
        public float[] getCardPosition();

        public void doFavorEvent();

        public void cancelFavor(String currentPicId);

        public void manageTool();

        public void hideFavorCart();
    }

    public GoodsHotpotLayout(Context context) {
        this(context, null);
    }

    public GoodsHotpotLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodsHotpotLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The clamps write back into mDetailX/mDetailY, so the kept position is the clamped one.
        // Example: layout 1080 wide, card 400 wide, mDetailX 800 becomes 680.
        if (mGoods != null) {
            int mD_W = mGoods.getMeasuredWidth();
            int mD_H = mGoods.getMeasuredHeight();
            if (mDetailX < 0) {
                mDetailX = 0;
            }
            if (mDetailX + mD_W > getWidth()) {
                mDetailX = getWidth() - mD_W;
            }
            if (mDetailY < 0) {
                mDetailY = 0;
            }
            if (mDetailY + mD_H > getHeight()) {
                mDetailY = getHeight() - mD_H;
            }
            // The box uses the measured size only; the alpha and scale set by the animators are
            // view properties applied on top of it.
            mGoods.layout(mDetailX, mDetailY, mD_W + mDetailX, mD_H + mDetailY);
        }
        if (mImgView != null) {
            // The image pivot is set to 0 in anim, so as it scales down it shrinks toward this
            // top-left corner.
            mImgView.layout(mImgX, mImgY, mImgX + mImgView.getMeasuredWidth(),
                    mImgY + mImgView.getMeasuredHeight());
        }
        if (mHotpotView != null) {
            // The hotspot view always covers the whole layout, so it can draw and take touches
            // anywhere.
            mHotpotView.layout(0, 0, r - l, b - t);
        }
    }

    /**
     * 展示商品热点
     *
     * @param data
     * @param listener
     */
    public void showHotpot(final GoodsModel data, IAddFavorListener listener) {
        // mData is kept for registerListener, which passes it to each new card. Each call adds
        // another hotspot view.
        mData = data;
        iAddFavorListener = listener;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mHotpotView = new GoodsHotpotView(getContext());
        mHotpotView.setProgressListener(new GoodsHotpotView.IProgressListener() {

            @Override
            public int getCurrentProgress() {
                // A null listener makes the hotspot view see progress 0 forever.
                return listener != null ? listener.getProgress() : 0;
            }
        }, data.circleTrajectoryList);
        addView(mHotpotView, lp);
        mHotpotView
                .setOnHotpotClickListener(new GoodsHotpotView.OnHotpotClickListener() {

                    @Override
                    public void onClick(int x, int y) {
                        // x and y are the hotspot position at the tap, which becomes the card's
                        // starting corner.
                        registerListener(listener, x, y);

                    }
                });
    }

    /**
     * 隐藏商品卡片
     */
    public void hideGoods() {
        fadeOutCard();
    }

    /**
     * (sx, sy) is where the card starts and (fx, fy) is where it ends. alpha and scale both rise
     * from 0 to 1.
     */
    private void fadeInCard(final int sx, final int sy, final int fx,
            final int fy) {
        if (mAnimatingGoods.get())
            return;
        mAnimatingGoods.set(true);
        // The card has not been laid out yet, so it is measured unconstrained here to learn its
        // size before choosing how to animate.
        mGoods.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int mw = mGoods.getMeasuredWidth();
        int mh = mGoods.getMeasuredHeight();
        // With a zero size, the card is put straight at the end position and only fades and grows,
        // without moving.
        if (mw == 0 || mh == 0) {
            mGoods.setPivotX(0.5f);
            mGoods.setPivotY(0.5f);
            mDetailX = fx;
            mDetailY = fy;
            ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (Float) animation.getAnimatedValue();
                    mGoods.setAlpha(alpha);
                    mGoods.setScaleX(alpha);
                    mGoods.setScaleY(alpha);
                }

            });
            va.setDuration(FADE_DURATION);
            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimatingGoods.set(false);
                }
            });
            va.start();
        } else {
            mGoods.setPivotX(0.5f);
            mGoods.setPivotY(0.5f);
            mDetailX = sx;
            mDetailY = sy;
            ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (Float) animation.getAnimatedValue();
                    // The position is interpolated linearly. Example: sx 100, fx 300, at value 0.5
                    // gives 200. requestLayout makes onLayout apply and clamp it.
                    mDetailX = (int) (sx + (fx - sx) * alpha);
                    mDetailY = (int) (sy + (fy - sy) * alpha);
                    mGoods.setAlpha(alpha);
                    mGoods.setScaleX(alpha);
                    mGoods.setScaleY(alpha);
                    requestLayout();
                }

            });
            va.setDuration(FADE_DURATION);
            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimatingGoods.set(false);
                }
            });
            va.start();
        }
    }

    /**
     * Shrinks and fades the card while moving its top-left corner toward its centre, then removes
     * it. This does nothing while another fade runs or when there is no card.
     */
    private void fadeOutCard() {
        if (mAnimatingGoods.get())
            return;
        if (mGoods == null)
            return;
        mAnimatingGoods.set(true);
        ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.0f);
        va.setDuration(FADE_DURATION);
        mGoods.setPivotX(0.5f);
        mGoods.setPivotY(0.5f);
        final int x = mDetailX;
        final int y = mDetailY;
        // Example: x 100 and width 400 give endx 300. At value 0.5, mDetailX = 100 + 200 × 0.5 =
        // 200.
        final int endx = mDetailX + mGoods.getWidth() / 2;
        final int endy = mDetailY + mGoods.getHeight() / 2;
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                mGoods.setAlpha(alpha);
                mGoods.setScaleX(alpha);
                mGoods.setScaleY(alpha);
                mDetailX = (int) (x + (endx - x) * (1.0f - alpha));
                mDetailY = (int) (y + (endy - y) * (1.0f - alpha));
                requestLayout();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal and the flag reset happen in the same callback, so once mGoods is null
                // the flag is already clear for the next fade-in.
                removeView(mGoods);
                mGoods = null;
                mAnimatingGoods.set(false);
            }
        });
        va.start();
    }

    /**
     * 注册监听事件，并把listener传给CardGoods
     *
     * @param listener
     * @param indexX
     * @param indexY
     */
    public void registerListener(final IAddFavorListener listener, int indexX,
            int indexY) {
        // Both a listener and a two-element card position are required, or the tap is ignored.
        if (listener == null)
            return;
        float[] position = listener.getCardPosition();
        if (position == null || position.length != 2)
            return;
        // Tapping while a card exists hides it rather than opening a second one.
        if (mGoods != null) {
            hideGoods();
        } else {
            mGoods = new CardGoods(getContext());
            LayoutParams lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            addView(mGoods, lp);
            // Starts invisible so nothing flashes at (0, 0) before fadeInCard drives alpha up.
            mGoods.setAlpha(0.0f);
            mGoods.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideGoods();
                }
            });
            listener.hideFavorCart();
            mGoods.init(mData, listener, this);
            // The fractions become pixels. Example: {0.25, 0.5} on a 1080×1920 layout gives (270,
            // 960).
            int endX = (int) (getWidth() * position[0]);
            int endY = (int) (getHeight() * position[1]);
            fadeInCard(indexX, indexY, endX, endY);
        }
    }

    /**
     * Goods卡片是否可以被移除
     *
     * @return
     */
    public boolean goodsViewRemoveable() {
        // Returns true as soon as hiding starts; the card is removed only when its fade-out ends.
        if (mGoods != null) {
            hideGoods();
            return true;
        }
        return false;
    }

    /**
     * Starts the card fade-out and removes the hotspot view at once.
     */
    public void onDestroy() {
        goodsViewRemoveable();
        if (mHotpotView != null) {
            removeView(mHotpotView);
        }
    }

    /**
     * 执行飞入购物车的动画
     *
     * @param width
     * @param height
     * @param imgUrl
     */
    @Override
    public void anim(float x, float y, int width, int height, String imgUrl) {
        // Called by the card through IAnimToCart. Nothing happens without a listener or a cart
        // location.
        if (iAddFavorListener == null) {
            return;
        }
        int[] cartLocation = iAddFavorListener.getCartLocation();
        if (cartLocation == null) {
            return;
        }
        // The start point is the given position and size, the end point is (0, 0) at half the
        // size, and the cart location is passed as the curve's control point.
        BezierAnimHelper.Point mStartPointer = new BezierAnimHelper.Point(x, y, width, height);
        BezierAnimHelper.Point mEndPointer = new BezierAnimHelper.Point(0, 0, width / 2, height / 2);
        BezierAnimHelper.Point mControlPointer = new BezierAnimHelper.Point(cartLocation[0], cartLocation[1], 1,
                1);
        BezierAnimHelper animHelper = new BezierAnimHelper();
        // Each call makes its own image view. mImgView follows only the newest one, and older
        // flights keep their reference in imgView.
        final ImageView imgView = new ImageView(mContext);
        mImgView = imgView;
        mImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams imgParams = new LayoutParams(width, height);
        addView(mImgView, imgParams);
        CommonDataLoader.getInstance(getContext()).startImageLoaderWithDefaultImg(
                mImgView, imgUrl);
        // The image starts at the given position. requestLayout makes onLayout place it there
        // before the first frame.
        mImgX = (int) x;
        mImgY = (int) y;
        mImgView.setPivotX(0);
        mImgView.setPivotY(0);
        requestLayout();
        BezierAnimHelper.IAnimFeedBack anim = new BezierAnimHelper.IAnimFeedBack() {

            @Override
            public void executeAnim(BezierAnimHelper.Point p, float completedRatio) {
                // The scale goes straight from 1 to 0 as completedRatio goes from 0 to 1. A picture
                // that a later one replaced stays where it is until its removal.
                if (mImgView != imgView)
                    return;
                imgView.setScaleX(1 - completedRatio);
                imgView.setScaleY(1 - completedRatio);
                mImgX = p.x;
                mImgY = p.y;
                requestLayout();
            }

            @Override
            public void animEnd() {
                // The view is removed 100 ms after the curve ends. mImgView is cleared only if no
                // newer flight has replaced it, so onLayout keeps placing the newer image.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeView(imgView);
                        if (mImgView == imgView) {
                            mImgView = null;
                        }
                    }
                }, 100);
            }
        };
        animHelper.startBezierAnim(anim, mStartPointer, mEndPointer,
                mControlPointer);
    }
}
