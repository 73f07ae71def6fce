/*
 * Shows one video stream as a card in a multi-screen layout. It inflates the card layout into
 * itself and plays a video on its TextureView through a helper created in play(). It switches the
 * tool bar, title, description, zoom and close controls between the normal, side,
 * picture-in-picture and full-screen states. The owning screen supplies an IVideoController, an
 * ISizeExchangeListener and an IVideoParentConnector, and taps on the card, zoom and close buttons
 * are forwarded to them. The view's tag must hold its index as a decimal string, because border,
 * sound and close handling parse or pass it.
 */
package com.dravidor.multiscreen;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.control.IMajorVideoHelper;
import com.dravidor.control.TextureVideoHelper;
import com.dravidor.model.VideoItem;
import com.dravidor.utils.UmengUtils;
import com.dravidor.views.RingLoading;
import com.dravidor.views.vote.AnimatorHelper;
import com.telmetor.bnf.model.ChannelDetail;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraCardView extends FrameLayout {

    private Context context;
    /**
     * Pixel padding applied to all four sides of mRoot by showBorder(true).
     */
    private static final int PADDING = 5;

    /**
     * Shared by every stroke and fill in drawBorder, so style, colour and width are set again
     * before each rectangle.
     */
    private Paint mPaint;

    private View mRoot;
    private ImageView mZoom;
    private TextView mTitle;
    private View mTool;

    private RingLoading mLoading;

    private IMajorVideoHelper mHelper;
    private TextureView mSurface;
    private ImageView mClose;
    private TextView mDes;
    /**
     * Last playback position seen by updatePlay; the next report is compared against it to toggle
     * the loading ring.
     */
    private long lastPosition = 0;

    /**
     * Only ever set to true in this class, either by onVideoPrepared or by the first progress
     * report past 500.
     */
    private AtomicBoolean mVideoPrepared = new AtomicBoolean(false);

    /**
     * Flipped by each swithWindow call; the zoom click passes the value held before the flip.
     */
    private boolean isNormalSize = true;
    private ISizeExchangeListener iSizeExchangeListener;
    private IVideoController iController;
    private VideoItem mVideoItem;
    private IVideoParentConnector iVideoParentConnector;

    public CameraCardView(Context context) {
        this(context, null);
    }

    public CameraCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The card layout is inflated into this view itself, so init's findViewById lookups must run
     * after inflation.
     */
    public CameraCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        LayoutInflater.from(context).inflate(R.layout.layout_camera_card, this);
        init();
    }

    private void init() {
        mRoot = findViewById(R.id.card_layout);
        mSurface = (TextureView) findViewById(R.id.card_video);
        mTool = findViewById(R.id.card_tools);
        mZoom = (ImageView) findViewById(R.id.card_zoom);
        mClose = (ImageView) findViewById(R.id.card_close);
        mTitle = (TextView) findViewById(R.id.card_title);
        mDes = (TextView) findViewById(R.id.card_des);
        mLoading = (RingLoading) findViewById(R.id.card_loading);
    }

    public void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Side cards hide the tool bar and show only the description.
     */
    public void initSideCardState() {
        mTool.setVisibility(View.GONE);
        mDes.setVisibility(View.VISIBLE);
    }

    public TextureView getTextureView() {
        return mSurface;
    }

    /**
     * Calling this again replaces both the stored listener and the zoom click handler.
     */
    public void initEvent(final String title,
            ISizeExchangeListener iSizeExchangeListener) {
        setISizeExchangeListener(iSizeExchangeListener);
        mZoom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is told the state before the switch, because swithWindow inverts
                // isNormalSize afterwards.
                if (CameraCardView.this.iSizeExchangeListener != null) {
                    CameraCardView.this.iSizeExchangeListener.exchange(title, isNormalSize);
                }
                swithWindow(isNormalSize);

            }
        });
    }

    public void setISizeExchangeListener(
            ISizeExchangeListener iSizeExchangeListener) {
        this.iSizeExchangeListener = iSizeExchangeListener;
    }

    /**
     * Both branches show the tool bar and description and hide the title and zoom button; isScan
     * only decides whether the close button appears.
     */
    public void hide(boolean isScan) {
        mDes.setVisibility(View.VISIBLE);
        mTool.setVisibility(View.VISIBLE);
        if (isScan) {
            mClose.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.GONE);
            mZoom.setVisibility(View.GONE);
        } else {
            mClose.setVisibility(View.GONE);
            mTitle.setVisibility(View.GONE);
            mZoom.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the tool bar from alpha 0 to 1 and swaps the description for the title and zoom
     * button.
     */
    public void show() {
        AnimatorHelper.alphaAnim(mTool, 0, 1);
        mClose.setVisibility(View.GONE);
        mZoom.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mDes.setVisibility(View.GONE);
    }

    public void hideAll() {
        mTool.setVisibility(View.GONE);
        mClose.setVisibility(View.GONE);
        mZoom.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
        mDes.setVisibility(View.GONE);
    }

    /**
     * Hides only the tool bar and description; close, zoom and title keep their visibility.
     */
    public void clear() {
        mTool.setVisibility(View.GONE);
        mDes.setVisibility(View.GONE);
    }

    /**
     * Replaces the card and close click handlers, so the last call wins.
     */
    public void initClick(final int index, boolean video) {
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (iController != null) {
                    final int currentIndex = iController.getCurrentIndex();
                    // A tap on the card that is already current only brings up its tools; any
                    // other card asks the controller to zoom in and then logs an analytics event.
                    if (currentIndex == index) {
                        iController.showTools();
                    } else {
                        iController.zoomIn(v);
                        ChannelDetail cd = iController.getChannelDetail();
                        // The event name depends on the controller's middle mode, and the labels
                        // combine the channel id, the channel title and this card's title.
                        if (iController.isMiddleMode()) {
                            UmengUtils.reportUmengEvent(context,
                                    "EVENT_SWITCH_VIDEO_IN_MIDDLE_SCREEN",
                                    UmengUtils.appendLabels(cd.videoid,
                                            cd.videoTitle, getTitle()));
                        } else {
                            UmengUtils.reportUmengEvent(context,
                                    "EVENT_SWITCH_VIDEO_IN_FULL_SCREEN",
                                    UmengUtils.appendLabels(cd.videoid,
                                            cd.videoTitle, getTitle()));
                        }
                    }
                }
            }
        });

        mClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (iController != null) {
                    // Passes this view and its raw tag string so the controller can remove the
                    // matching card.
                    iController.removeFromMainPic(CameraCardView.this,
                            (String) getTag());
                }
            }
        });
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The frame is drawn before super.drawChild, so the child paints over it and only the
        // uncovered margin shows.
        Rect rect = new Rect();
        child.getHitRect(rect);
        drawBorder(canvas, rect);
        return super.drawChild(canvas, child, drawingTime);
    }

    private void drawBorder(Canvas canvas, Rect rect) {
        // A card that is not current gets an outline plus a mask when its sound switch is enabled
        // with sound on, or when it is in picture-in-picture. For a hit rect of (0,0,100,60), the
        // outline is drawn at (0,0,100,60) and the fill at (1,1,99,59).
        if (!isCurrentView() && ((enableSoundSwitch() && isSoundOn()) || isInPIPMode())) {
            // draw border
            mPaint.setStyle(Paint.Style.STROKE);
            // Opaque grey outline one pixel wide.
            mPaint.setColor(0xFF5F5F5F);
            mPaint.setStrokeWidth(1f);
            canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom,
                    mPaint);
            // draw board
            mPaint.setColor(0x80FFFFFF);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect.left + 1, rect.top + 1, rect.right - 1,
                    rect.bottom - 1, mPaint);
        } else if (iController != null && iController.isMiddleMode()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(0xFF5F5F5F);
            mPaint.setStrokeWidth(1f);
            canvas.drawRect(rect.left + 4, rect.top + 4, rect.right - 4,
                    rect.bottom - 4, mPaint);
        }
    }

    private boolean isCurrentView() {
        // Parses the tag as an int, so a missing or non-numeric tag throws here; without a
        // controller the card never counts as current.
        int currentIndex = Integer.parseInt((String) getTag());
        return iController != null ? iController.getCurrentIndex() == currentIndex
                : false;
    }

    /**
     * Turns sound on and removes the padding; mHelper must already be set by play or setHelper.
     */
    public void resetSoundState() {
        mHelper.manageSound(true);
        showBorder(false);
    }
    
    public void managePadding(boolean isInit, boolean isPrepared) {
        // Padding follows isInit in both branches; invalidate then makes drawChild repaint the
        // frame with the current state.
        if (enableSoundSwitch() && mVideoPrepared.get()) {
            mHelper.isSoundOn();
            showBorder(isInit);
        } else {
            showBorder(isInit);
        }
        invalidate();
    }

    private boolean isInPIPMode() {
        // Without a connector, the card is never treated as picture-in-picture.
        return iVideoParentConnector != null ? iVideoParentConnector
                .isInPIPMode((String) getTag()) : false;
    }

    public void manageAudioAndMask(boolean isSoundOn) {
        changeAudioTogglePosition(isSoundOn);
        invalidate();
    }

    @TargetApi(17)
    public void changeAudioTogglePosition(boolean isSoundOn) {
    }

    /**
     * True leaves a five-pixel margin on every side of mRoot, where drawBorder's frame can show;
     * false removes it.
     */
    public void showBorder(boolean isInit) {

        if (isInit) {
            mRoot.setPadding(PADDING, PADDING, PADDING, PADDING);
        } else {
            mRoot.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Mutes through the helper, then restores the padded, bordered look.
     */
    public void soundOff() {
        mHelper.manageSound(false);
        managePadding(true, true);
    }

    public void manageSound(boolean on) {
        mHelper.manageSound(on);
    }

    public void swithWindow(boolean isNormalSize) {
        // Going from normal size to full screen fades the tools out, drops the padding and logs
        // TO_FULL_SCREEN. Going back calls show() and restores the padding.
        if (isNormalSize) {
            AnimatorHelper.alphaAnim(mTool, 1, 0);
            managePadding(false, false);
            ChannelDetail cd = iController.getChannelDetail();
            UmengUtils.reportUmengEvent(context, "TO_FULL_SCREEN", UmengUtils.appendLabels(cd.videoid,
                    cd.videoTitle, getTitle()));
        } else {
            show();
            managePadding(true, false);
        }
        // Stores the inverse so the next zoom tap reverses the switch; for example, true becomes
        // false after entering full screen.
        this.isNormalSize = !isNormalSize;
    }

    /**
     * In picture-in-picture only the tool bar, the close button and, on request, the description
     * are shown.
     */
    public void manageStateInPIP(boolean needShowDes) {
        mTool.setVisibility(View.VISIBLE);
        mClose.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.GONE);
        mZoom.setVisibility(View.GONE);
        int desVisible;
        if (needShowDes) {
            desVisible = View.VISIBLE;
        } else {
            desVisible = View.GONE;
        }
        mDes.setVisibility(desVisible);
    }

    public String getTitle() {
        // Returns an empty string rather than failing when the title view was not found.
        return mTitle == null ? "" : mTitle.getText().toString();
    }

    public void onVideoPrepared() {
        mVideoPrepared.set(true);
    }

    /**
     * Each call builds a new TextureVideoHelper on this card's TextureView for info.videono,
     * replacing mHelper. It applies the start time and autoplay flag, shows the loading ring until
     * progress arrives, wires content through initContent, and returns the helper to the caller.
     */
    public IMajorVideoHelper play(final int index, VideoItem info, long startTime,
            boolean autoPlay, final IVideoController controller, ISizeExchangeListener iSizeExchangeListener) {
        mHelper = new TextureVideoHelper(mSurface, context, info.videono, false);
        mHelper.setStartTime(startTime);
        mHelper.initPlayState(autoPlay);
        mHelper.setPlayCallback(new IMajorVideoHelper.IPlayCallback() {

            @Override
            public void updateBuffer(int percent) {
            }

            @Override
            public void updatePlay(long current, long total) {
                // an unchanged position means playback is stalled
                if (lastPosition == current) {
                    showLoading();
                } else {
                    hideLoading();
                    // Remembered so the next report can be compared to detect a stall.
                    lastPosition = current;
                }

                // The flag check makes this run once: with current at 600 on the first report,
                // prepared is set and five-pixel padding applied, and later reports skip it.
                if(current > 500 && !mVideoPrepared.get()){
                    mVideoPrepared.set(true);
                    managePadding(true, true);
                }
            }

            @Override
            public void startPlay() {
            }

            @Override
            public void endPlay() {
                // Playback end and clearLoading both hide the ring so it is not left spinning.
                hideLoading();
            }

            @Override
            public boolean hasFocused() {
                // Always reports no focus for a card.
                return false;
            }

            @Override
            public void clearLoading() {
                hideLoading();
            }

            @Override
            public void onReceiveDefinition(Map<String, Integer> definition,
                    int defaultDefinition) {
            }

            @Override
            public void onError() {
            }
        });
        showLoading();
        initContent(info, index, controller, iSizeExchangeListener);
        return mHelper;
    }

    public void setHelper(IMajorVideoHelper helper) {
        mHelper = helper;
    }

    /**
     * Title and description show the same text.
     */
    public void initContent(VideoItem info, final int index,
            IVideoController controller,
            ISizeExchangeListener iSizeExchangeListener) {
        mVideoItem = info;
        mTitle.setText(info.videoTitle);
        mDes.setText(info.videoTitle);
        initClick(index, info.enableSound());
        initEvent(info.videoTitle, iSizeExchangeListener);
        setIVideoController(controller);
        // Index 0 gets no padding; every other index starts with the five-pixel margin.
        showBorder(index != 0);
    }

    public void setIVideoController(IVideoController controller) {
        iController = controller;
    }

    public boolean enableSoundSwitch() {
        // Needs the controller's permission first. Tag 0 then always allows the switch, while
        // other cards defer to their video item, which initContent must have set.
        boolean flag = iController != null ? iController.enableSoundSwitch()
                : false;
        if (flag) {
            int index = Integer.parseInt((String) getTag());
            if (index == 0) {
                return true;
            } else {
                return mVideoItem.enableSound();
            }
        } else {
            return false;
        }
    }

    public boolean isSoundOn() {
        // False until a helper exists.
        return mHelper != null ? mHelper.isSoundOn() : false;
    }

    public void setIVideoParentConnector(
            IVideoParentConnector iVideoParentConnector) {
        this.iVideoParentConnector = iVideoParentConnector;
    }

    /**
     * currentStatus is the size state before the switch, true when the card was at normal size.
     */
    public interface ISizeExchangeListener {
        public void exchange(String title, boolean currentStatus);
    }

    /**
     * This class calls getCurrentIndex, showTools, zoomIn, removeFromMainPic, enableSoundSwitch,
     * isMiddleMode and getChannelDetail; exchangeSound and getStartTime are not called here.
     */
    public interface IVideoController {

        public void exchangeSound(int index);

        public void zoomIn(View v);

        public void showTools();

        public int getCurrentIndex();

        public void removeFromMainPic(View v, String tag);

        public boolean enableSoundSwitch();

        public long getStartTime();
        
        public boolean isMiddleMode();
        
        public ChannelDetail getChannelDetail();
    }

    public interface IVideoParentConnector {
        /**
         * Receives the card's tag string, not a parsed index.
         */
        public boolean isInPIPMode(String index);
    }
}
