/*
 * Lays out and animates a set of camera cards held by a MultiCameraView: one main card that is
 * either in a middle frame or full screen, picture-in-picture cards drawn over it, and side cards
 * stacked in a column on the right. The logical rectangle of every card is kept in mImgMaps, keyed
 * by the card's numeric tag, and each transition first writes the new rectangles there and then
 * animates the views toward them. Most transitions fill animPics and targetPics and start a
 * "reLoc" animator, whose PointEvaluator interpolates into exePics and whose setter setReLoc
 * pushes exePics to the view. Side-column moves use "resizeAll" or "reFix" with an ImageList of
 * rectangles and matching tags instead. One animation runs at a time, guarded by mAnimRunning, and
 * addViews must run before any layout call because it supplies the root view that all sizes are
 * measured from.
 */
package com.dravidor.multiscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.dravidor.R;
import com.dravidor.model.ImageItem;
import com.dravidor.model.TimeLinePiece;
import com.dravidor.model.VideoItem;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * [分屏效果切换逻辑]
 */
public class MultiCameraTransitionHelper implements CameraCardView.IVideoController {

    /**
     * Length in milliseconds of most transitions here; the drag-follow and standard-position
     * animations use 400 instead.
     */
    public static final int DURATION = 300;

    /**
     * Spacing in pixels between cards and screen edges. It is static, so every instance shares it,
     * and it holds 40 only until getSideStartY first measures the root and sets it to about 3.1
     * percent of the root width.
     */
    public static int GAP = 40;

    private static final String TAG = "ROUTE";

    /**
     * Container whose children are the camera cards, each tagged with its card id as a string ("0"
     * for the main card); set by addViews.
     */
    protected MultiCameraView picView;

    /**
     * Start rectangles for the entry animation, by card order: index 0 is the full-screen
     * rectangle and the rest sit just past the right edge at their column height.
     */
    private List<ImageItem> beginPics = new ArrayList<ImageItem>();

    /**
     * One off-screen slot per card at x equal to the root width, stacked like the side column; the
     * last slot's x is where side cards go in full-screen mode.
     */
    private List<ImageItem> hidePics = new ArrayList<ImageItem>();

    /**
     * Rest layout, by card order: index 0 is the middle frame and the rest are the visible
     * side-column slots.
     */
    private List<ImageItem> oriPics = new ArrayList<ImageItem>();

    /**
     * Start rectangles of the current reLoc animation, one per child of picView in child order;
     * each transition clears and refills it before starting.
     */
    private List<ImageItem> animPics = new ArrayList<ImageItem>();

    /**
     * End rectangles of the current reLoc animation, index-aligned with animPics.
     */
    private List<ImageItem> targetPics = new ArrayList<ImageItem>();

    /**
     * Reused frame buffer that PointEvaluator writes into on every tick; it holds size entries, so
     * a reLoc animation over more children than that stops early inside the evaluator.
     */
    private List<ImageItem> exePics = new ArrayList<ImageItem>();

    /**
     * Logical rectangle of each card by card id; transitions read the old value from here and
     * store the new one before or as the animation runs, so it leads what is on screen.
     */
    private HashMap<Integer, ImageItem> mImgMaps = new HashMap<Integer, ImageItem>();

    /**
     * Card count, set by addViews to the number of videos plus one for the main card.
     */
    private int size = 5;

    /**
     * True while a guarded animation runs; animation methods return at once when it is set, which
     * drops rather than queues the request (exit is the one that waits).
     */
    private AtomicBoolean mAnimRunning = new AtomicBoolean(false);

    /**
     * Width and height of a side card; they stay 0 until getSideStartY has measured a root with a
     * nonzero width.
     */
    private int fixedSizeWSmall = 0;
    private int fixedSizeHSmall = 0;

    /**
     * Fixed rectangles, each made once on first need in initArgs: picture-in-picture size and
     * corner in the middle and full-screen modes, the middle and full frames, and the first
     * visible and first hidden side slots.
     */
    private ImageItem mPicInMiddleSize;
    private ImageItem mPicInFullSize;
    private ImageItem mMiddleSizePic;
    private ImageItem mFullSizePic;
    private ImageItem mStandardSideItem;
    private ImageItem mStandardHideItem;

    /**
     * Root width and height captured in getSideStartY; later layouts use these stored values even
     * if the root is resized.
     */
    private int width = 0;

    private int height = 0;

    /**
     * View whose size drives every layout computation; getSideStartY reads it, so it must be set
     * before any layout method runs.
     */
    private View mRoot;

    /**
     * Id of the card shown in the main position; the exit animation resets it to 0.
     */
    private int currentIndex = 0;

    /**
     * True while the main card fills the screen; volatile since animator callbacks and other
     * callers read it outside any lock.
     */
    private volatile boolean fullScreen = false;

    /**
     * Set while an exit animation is in progress so a second exit call does nothing until the
     * first finishes.
     */
    private AtomicBoolean mRemoved = new AtomicBoolean(false);

    /**
     * Whether per-card sound switching is offered; taken from the result of initVideos and cleared
     * by exit.
     */
    private AtomicBoolean mEnableSoundSwitcher = new AtomicBoolean(false);

    /**
     * An exit asked for while another animation runs; it goes on when that animation ends.
     */
    private IExitListener mPendingExit;

    /**
     * Receiver for progress, title, top bar and full-screen events; every call is skipped while it
     * is null.
     */
    public IVideoStateListener mListener;

    /**
     * [动画播放中不接受其他动画效果]
     * 
     * @param running
     */
    public void toggleAnimState(boolean running) {
        // Releasing the flag also resumes any exit that arrived mid-animation, and the pending
        // listener is cleared before exit runs so that exit can store a new one if it is blocked
        // again.
        mAnimRunning.set(running);
        if (!running && mPendingExit != null) {
            IExitListener listener = mPendingExit;
            mPendingExit = null;
            exit(listener);
        }
    }

    /**
     * [是否有动画正在播放]
     * 
     * @return
     */
    public boolean isAnimRunning() {
        return mAnimRunning.get();
    }

    public void setIVideoStateListener(IVideoStateListener listener) {
        this.mListener = listener;
    }

    public void start() {
        if (picView != null) {
            picView.start();
        }
    }

    public void pause() {
        if (picView != null) {
            picView.pause();
        }
    }

    public void updateProgress(long progress) {
        if (picView != null) {
            picView.updateProgress(progress);
        }
    }

    public int getGap() {
        return GAP;
    }

    /**
     * Returns 0 when no listener is set, so progress and duration read as empty rather than
     * failing.
     */
    public long getCurrentProgress() {
        if (mListener != null) {
            return mListener.getCurrentProgress();
        } else {
            return 0;
        }
    }

    public long getDuration() {
        if (mListener != null) {
            return mListener.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * Returns the top y of the side column, centring a group of groupSize slots vertically.
     * Callers pass the side-card count plus one.
     */
    private int getSideStartY(int groupSize) {
        // Sizes are measured once: with a 1920x1080 root the side card becomes (int)(1920*0.247) =
        // 474 wide and (int)(474.24*9/16) = 266 tall, and GAP becomes (int)(1920*0.093/3) = 59.
        if (fixedSizeWSmall == 0 || fixedSizeHSmall == 0) {
            width = mRoot.getWidth();
            height = mRoot.getHeight();
            fixedSizeWSmall = (int)(width * 0.247);
            fixedSizeHSmall = (int)(width * 0.247 * 9.0 / 16);
            GAP = (int)(width * 0.09299998f / 3);
        }
        // Height of groupSize gaps plus one fewer card; for 5 it is 5*59 + 4*266 = 1359, which
        // exceeds 1080, so the column starts at 59. For 3 it is 709, giving (1080-709)/2 + 59 =
        // 244.
        int all = groupSize * GAP + (groupSize - 1) * fixedSizeHSmall;
        if (all > height) {
            return GAP;
        } else {
            return (height - all) / 2 + GAP;
        }
    }

    /**
     * Bottom of the side column holding videoCount cards: for 4 videos on 1920x1080 it is 59 +
     * (266+59)*4 = 1359, which initVideoNew hands to picView as its size.
     */
    public int getRightSideHeight(int videoCount) {
        int all = (getSideStartY(videoCount + 1)) + (fixedSizeHSmall + GAP) * (videoCount);
        return all;
    }

    /**
     * Fills every cached layout that is still empty or null. With init true the four card lists
     * are rebuilt for the current size, while the single fixed rectangles keep the values from
     * their first computation.
     */
    private void initArgs(boolean init) {

        // Called first because it measures the root and sets GAP and the side-card size that every
        // rectangle below depends on.
        int sideStartY = getSideStartY(size);

        if (mStandardSideItem == null) {
            // Right-aligned side column: on a 1920 width this is 1920 - 474 - 59 = 1387.
            int x = width - fixedSizeWSmall - GAP;
            mStandardSideItem = new ImageItem(fixedSizeWSmall, fixedSizeHSmall, x, sideStartY);
        }

        if (init) {
            hidePics = new ArrayList<ImageItem>();
            exePics = new ArrayList<ImageItem>();
            oriPics = new ArrayList<ImageItem>();
            beginPics = new ArrayList<ImageItem>();
        }

        // Off-screen slots share the side column's y values but sit at x = width, one pixel column
        // past the right edge.
        if (hidePics.size() == 0) {
            for (int m = 0; m < size; m++) {
                int y = sideStartY + (fixedSizeHSmall + GAP) * m;
                ImageItem temp = new ImageItem(fixedSizeWSmall, fixedSizeHSmall, width, y);
                hidePics.add(temp);
            }
            mStandardHideItem = new ImageItem(fixedSizeWSmall, fixedSizeHSmall, width, sideStartY);
        }

        if (exePics.size() == 0) {
            for (int m = 0; m < size; m++) {
                ImageItem temp = new ImageItem();
                exePics.add(temp);
            }
        }

        // Middle frame is 66 percent of the width at 16:9, left-aligned at GAP and centred
        // vertically: on 1920x1080 it is 1267x712 at (59, 184).
        if (mMiddleSizePic == null) {
            int w = (int)(width * 0.66f);
            int h = (int)(width * 0.66 * 9.0 / 16);
            int x = GAP;
            int y = (height - h) / 2;
            mMiddleSizePic = new ImageItem(w, h, x, y);
        }

        if (mFullSizePic == null) {
            mFullSizePic = new ImageItem(width, height, 0, 0);
        }

        // Card 0 rests in the middle frame; cards 1 to size-1 take consecutive side slots, each
        // one card height plus GAP below the last.
        if (oriPics.size() == 0) {
            oriPics.add(mMiddleSizePic);
            int x = width - fixedSizeWSmall - GAP;
            for (int m = 0; m < size - 1; m++) {
                int y = sideStartY + (fixedSizeHSmall + GAP) * m;
                ImageItem temp = new ImageItem(fixedSizeWSmall, fixedSizeHSmall, x, y);
                oriPics.add(temp);
            }
        }

        // Same y values as oriPics, but card 0 starts full screen and the side cards start off the
        // right edge, so the entry animation slides them in while the main card shrinks.
        if (beginPics.size() == 0) {
            int index = 0;
            for (ImageItem item : oriPics) {
                if (index == 0) {
                    beginPics.add(mFullSizePic);
                } else {
                    ImageItem temp = new ImageItem(item.width, item.height, width, item.y);
                    beginPics.add(temp);
                }
                index++;
            }
        }

        // Picture-in-picture in the middle mode is 19.9 percent of the width, placed in the middle
        // frame's bottom-right corner inset by GAP: on 1920x1080 it is 382x214 at (885, 623).
        if (mPicInMiddleSize == null) {
            int w = (int)(0.199 * width);
            int h = (int)(0.199 * width * 9.0 / 16);
            mPicInMiddleSize = new ImageItem(w, h, mMiddleSizePic.x + mMiddleSizePic.width - GAP - w, mMiddleSizePic.y
                    + mMiddleSizePic.height - GAP - h);
        }

        // Full-screen picture-in-picture is 29.6 percent of the width in the screen's bottom-right
        // corner: on 1920x1080 it is 568x319 at (1293, 702).
        if (mPicInFullSize == null) {
            int w = (int)(0.296 * width);
            int h = (int)(0.296 * width * 9.0 / 16);
            mPicInFullSize = new ImageItem(w, h, width - GAP - w, height - GAP - h);
        }

    }

    /**
     * Slot for the index-th picture-in-picture in middle mode: slots run leftward from the corner
     * slot, so index 1 on 1920 width is at x = 885 - (59+382) = 444.
     */
    public ImageItem getPicInPic(int index) {
        if (index == 0) {
            return mPicInMiddleSize.copy();
        } else {
            return new ImageItem(mPicInMiddleSize.width, mPicInMiddleSize.height, mPicInMiddleSize.x
                    - (GAP + mPicInMiddleSize.width) * index, mPicInMiddleSize.y);
        }
    }

    /**
     * Slot for the index-th side card, stepping down by card height plus GAP, so index 1 is 325
     * pixels below slot 0 on a 1080 height. It requires initArgs to have run, since
     * mStandardSideItem is read without a null check.
     */
    public ImageItem getPicInSide(int index) {
        if (index == 0) {
            return mStandardSideItem.copy();
        } else {
            return new ImageItem(mStandardSideItem.width, mStandardSideItem.height, mStandardSideItem.x,
                    mStandardSideItem.y + (GAP + mStandardSideItem.height) * index);
        }
    }

    public int getSelectedIndex() {
        return currentIndex;
    }

    /**
     * Builds four placeholder VideoItems whose three string arguments are each "0" to "3".
     */
    private List<VideoItem> fillData() {
        List<VideoItem> items = new ArrayList<VideoItem>();
        for (int i = 0; i < 4; i++) {
            VideoItem item = new VideoItem("" + i, "" + i, "" + i);
            items.add(item);

        }
        return items;
    }

    /**
     * Entry point that binds the container and root, sizes the layout for the piece's videos and
     * creates the cards at their start positions; cardIn then plays the entry animation.
     */
    public void addViews(TimeLinePiece piece, MultiCameraView pictureBoard, View root, boolean autoPlay) {
        List<VideoItem> items = piece.getVideos();
        Utils.Log(TAG, ">>>>>>>>>>start to add video,size:" + items.size());
        size = items.size() + 1;
        this.picView = pictureBoard;
        this.mRoot = root;

        // Passing true discards card lists sized for an earlier piece so they match the new size.
        initArgs(true);
        boolean hasMainVideo = initVideoNew(beginPics, items, piece.startSeconds, autoPlay);
        // Sound switching is enabled only when initVideos reports a main video.
        mEnableSoundSwitcher.set(hasMainVideo);
    }

    /**
     * Seeks only when picView has more than one child.
     */
    public void doSeek(long progress) {
        if (picView != null && picView.getChildCount() > 1) {
            picView.doSeek(progress);
        }
    }

    public void animIn(CameraCardView cameraCardView) {
        cardIn(cameraCardView);
    }

    /**
     * Sizes the container to the side column height and creates the cards. A card's size-exchange
     * callback reports the title to the listener and then switches mode.
     */
    private boolean initVideoNew(List<ImageItem> beginPics, List<VideoItem> videoItems, long startSeconds,
            boolean autoPlay) {
        int height = getRightSideHeight(videoItems.size());
        picView.setSize(height);
        return picView.initVideos(beginPics, videoItems, startSeconds, autoPlay, this,
                new CameraCardView.ISizeExchangeListener() {

            @Override
            public void exchange(String title, boolean fullScreen) {
                if (mListener != null) {
                    mListener.toFullScreen(title);
                }
                exchangeMode(fullScreen);
            }
        });
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Tap on a card: a picture-in-picture card trades places with the main card in place, while
     * any other card is exchanged with the main card through exchangeViews. Taps on the card
     * already in the main position, or while currentIndex is -1, do nothing.
     */
    @Override
    public void zoomIn(View view) {
        if (mListener != null) {
            mListener.changeState(false);
        }
        int index;
        try {
            // The card id is stored under R.id.card_index; any exception from this read or the
            // cast below is printed and the tap is dropped.
            index = (Integer)view.getTag(R.id.card_index);
            if (currentIndex != -1) {
                if (currentIndex != index) {
                    if (picView.isInPic(index)) {
                        viewSizeChange(index, ((CameraCardView)view).getTitle());
                    } else {
                        exchangeViews(index);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getStartTime() {
        return 0;
    }

    @Override
    public void showTools() {
        if (mListener != null) {
            mListener.manageTools();
        }

    }

    public void showTools(int delay) {
        if (mListener != null) {
            mListener.showTools(delay);
        }
    }

    /**
     * Moves a card dragged out of the picture-in-picture area into the side column. The column is
     * re-sorted by current y so the card lands in the slot nearest where it was dropped, and all
     * side cards are resized and moved together.
     */
    public void dragFromMainPic(View view, String tag, final float x, final float y, final IAnimEndListener listener) {

        // Returns without calling the listener when another animation runs.
        if (isAnimRunning()) {
            return;
        } else {
            toggleAnimState(true);
        }

        printEndRoute("\u62c9\u51fa\u753b\u4e2d\u753b=====START");
        List<String> sideViews = picView.getRightSideViews();
        // Records the dragged card's current rectangle, so sorting by y places it among the side
        // cards by its drop height.
        final ImageItem oriItem = new ImageItem(view.getWidth(), view.getHeight(), x, y);
        mImgMaps.put(Integer.parseInt(tag), oriItem);
        List<String> targetIds = new ArrayList<String>();
        boolean exist = false;
        // The dragged tag is appended only when the container does not already list it as a side
        // view; sortSideVideos collapses duplicates anyway since it keys a map by tag.
        for (String item : sideViews) {
            targetIds.add(item);

            if (tag.equalsIgnoreCase(item)) {
                exist = true;
            }
        }
        if (!exist) {
            targetIds.add(tag);
        }

        List<ImageItem> originalList = new ArrayList<ImageItem>();
        List<ImageItem> targetList = new ArrayList<ImageItem>();

        Iterator<Map.Entry<String, ImageItem>> entries = sortSideVideos(targetIds);
        // The group size includes the dragged card plus one, matching the count rule used by
        // removeFromMainPic and animUpSideViews.
        int sideStartY = getSideStartY(targetIds.size() + 1);

        List<String> attache = new ArrayList<String>();
        int index = 0;
        while (entries.hasNext()) {
            Map.Entry<String, ImageItem> item = entries.next();
            int id = Integer.parseInt(item.getKey());

            originalList.add(mImgMaps.get(id).copy());
            ImageItem temp;
            // In full-screen mode the column sits at the off-screen x, so the dragged card is
            // sized for the column but animated out of view.
            if (fullScreen) {
                temp = new ImageItem(fixedSizeWSmall, fixedSizeHSmall, mStandardHideItem.x, sideStartY + (fixedSizeHSmall + GAP) * index);
            } else {
                temp = new ImageItem(fixedSizeWSmall, fixedSizeHSmall, mStandardSideItem.x, sideStartY + (fixedSizeHSmall + GAP) * index);
            }

            targetList.add(temp);
            Utils.Log(TAG, "new size:w:" + temp.width + "_h:" + temp.height + "_x:" + temp.x + "_y:" + temp.y);
            // The map gets the final rectangle before the animation starts, so later layout reads
            // see the end state even while the views are still moving.
            mImgMaps.put(id, temp.copy());
            attache.add(item.getKey());
            index++;
        }

        // The card moves from the picture-in-picture set to the side set at once, before the
        // animation runs.
        picView.removeFromPicInPicSet(tag);
        picView.addToSideSet(tag);

        printEndRoute("\u62c9\u51fa\u753b\u4e2d\u753b=====END");

        // "resizeAll" makes the animator call setResizeAll with interpolated ImageLists; attache
        // holds the tags in the same sorted order as both rectangle lists so each index refers to
        // the same card.
        ObjectAnimator anim = ObjectAnimator.ofObject(MultiCameraTransitionHelper.this, "resizeAll",
                new AutoFitEvaluator(), new ImageList(originalList, attache), new ImageList(targetList, attache));
        anim.setDuration(DURATION);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ((CameraCardView)view).hide(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The lock is released before the listener runs, so the listener can start another
                // guarded animation.
                toggleAnimState(false);
                if (listener != null) {
                    listener.animEnd();
                }
            }
        });
        anim.start();
    }

    /**
     * Close button on a picture-in-picture card: the existing side cards are re-packed from the
     * top in order of their y, and the closed card takes the next slot at the bottom of the
     * column.
     */
    @Override
    public void removeFromMainPic(final View view, final String tag) {
        if (isAnimRunning()) {
            return;
        } else {
            toggleAnimState(true);
        }

        animPics.clear();
        targetPics.clear();

        printEndRoute("\u70b9X\u591a\u955c\u5934\u5f52\u4f4d_____start");

        int index = 0;
        List<String> sideViews = picView.getRightSideViews();
        Iterator<Map.Entry<String, ImageItem>> entries = sortSideVideos(sideViews);
        // sideViews does not yet include the closed card, so plus two gives the same
        // side-card-count-plus-one rule as the other column layouts.
        int sideStartY = getSideStartY(sideViews.size() + 2);

        Map<Integer, ImageItem> targetList = new HashMap<Integer, ImageItem>();

        while (entries != null && entries.hasNext()) {
            Map.Entry<String, ImageItem> item = entries.next();
            Integer id = Integer.parseInt(item.getKey());

            if (fullScreen) {
                ImageItem temp = new ImageItem(fixedSizeWSmall, fixedSizeHSmall, mStandardHideItem.x, sideStartY + (fixedSizeHSmall + GAP) * index);
                targetList.put(id, temp);
            } else {
                ImageItem temp = new ImageItem(fixedSizeWSmall, fixedSizeHSmall, mStandardSideItem.x, sideStartY + (fixedSizeHSmall + GAP) * index);
                targetList.put(id, temp);
            }

            index++;
        }

        // After the loop index equals the number of existing side cards, so the closed card gets
        // the slot just below them.
        if (fullScreen) {
            targetList.put(Integer.parseInt(tag), new ImageItem(fixedSizeWSmall, fixedSizeHSmall, mStandardHideItem.x,
                    sideStartY + index * (fixedSizeHSmall + GAP)));
        } else {
            targetList.put(Integer.parseInt(tag), new ImageItem(fixedSizeWSmall, fixedSizeHSmall, mStandardSideItem.x,
                    sideStartY + index * (fixedSizeHSmall + GAP)));
        }

        int counts = picView.getChildCount();

        // Builds animPics and targetPics in child order as PointEvaluator needs; cards not in
        // targetList keep their current rectangle so they stay still.
        for (int i = 0; i < counts; i++) {
            String childTag = (String)picView.getChildAt(i).getTag();
            int id = Integer.parseInt(childTag);
            animPics.add(mImgMaps.get(id).copy());

            if (!targetList.containsKey(id)) {
                targetPics.add(mImgMaps.get(id).copy());
            } else {
                targetPics.add(targetList.get(id));
                mImgMaps.put(id, targetList.get(id).copy());
            }
        }

        picView.removeFromPicInPicSet(tag);
        picView.addToSideSet(tag);

        // The blank start and end values are ignored; PointEvaluator reads animPics and targetPics
        // and setReLoc draws exePics.
        ValueAnimator anim = ObjectAnimator.ofObject(MultiCameraTransitionHelper.this, "reLoc", new PointEvaluator(),
                new ImageItem(), new ImageItem());
        anim.setDuration(DURATION);
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                ((CameraCardView)view).hide(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                toggleAnimState(false);
            }
        });
        printEndRoute("\u70b9X\u591a\u955c\u5934\u5f52\u4f4d");
        anim.start();
    }

    @Override
    public boolean enableSoundSwitch() {
        return isSoundSwitchEnabled();
    }

    @Override
    public void exchangeSound(int index) {
        if (picView != null) {
            // Turns off the sound of every card tagged 1 to childCount-1 other than index; card 0
            // is never touched here, and each of those tags has to resolve to a view.
            for (int i = 1; i < picView.getChildCount(); i++) {
                if (i != index) {
                    CameraCardView temp = (CameraCardView)picView.findViewWithTag(i + "");
                    if (temp.isSoundOn()) {
                        temp.soundOff();
                    }
                }
            }
        }
    }

    @Override
    public boolean isMiddleMode() {
        return !fullScreen;
    }

    @Override
    public ChannelDetail getChannelDetail() {
        if (mListener != null) {
            return mListener.getChannelDetail();
        }
        return null;
    }

    /**
     * [画中画点击换屏]
     * 
     * @param index
     */
    private void viewSizeChange(final int index, String title) {

        if (isAnimRunning()) {
            return;
        } else {
            toggleAnimState(true);
        }

        // Both lists are refilled from the map in child order; here they hold the map's own
        // entries, which the puts below replace rather than change.
        animPics.clear();
        targetPics.clear();

        printEndRoute("\u753b\u4e2d\u753b\u5207\u6362_____start");

        int counts = picView.getChildCount();
        int currentTag = 0;
        int targetTag = 0;
        int currentPos = 0;
        int targetPos = 0;

        // Finds the child positions of the current main card and of the tapped card; if either is
        // absent its tag and position stay 0.
        for (int i = 0; i < counts; i++) {
            String childTag = (String)picView.getChildAt(i).getTag();
            int id = Integer.parseInt(childTag);
            animPics.add(mImgMaps.get(id));
            targetPics.add(mImgMaps.get(id));

            if (id == currentIndex) {
                currentTag = id;
                currentPos = i;
            } else if (id == index) {
                targetTag = id;
                targetPos = i;
            }
        }

        if (mListener != null) {
            mListener.updateTitle(title);
        }

        // Swaps only these two rectangles in targetPics and the map; the remove then add at each
        // position replaces one element without shifting the others.
        ImageItem targetImg = mImgMaps.get(targetTag).copy();
        ImageItem oriImg = mImgMaps.get(currentTag).copy();

        targetPics.remove(currentPos);
        targetPics.add(currentPos, targetImg);
        targetPics.remove(targetPos);
        targetPics.add(targetPos, oriImg);

        mImgMaps.put(currentTag, targetImg.copy());
        mImgMaps.put(targetTag, oriImg.copy());

        ValueAnimator anim = ObjectAnimator.ofObject(MultiCameraTransitionHelper.this, "reLoc", new PointEvaluator(),
                new ImageItem(), new ImageItem());
        anim.setDuration(DURATION);
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // currentIndex still names the old main card here and in the end callback until it
                // is reassigned, so the container sees the old and new ids in the right roles.
                picView.hideAll(index, currentIndex);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Picture-in-picture membership moves from the tapped card to the old main card
                // before the display state and view stack are updated.
                picView.removeFromPicInPicSet(index + "");
                picView.addToPicInPicSet(currentIndex + "");
                picView.swapDisplayState(index, currentIndex, true);
                picView.relaodViewStack(index, true);
                currentIndex = index;
                toggleAnimState(false);
            }
        });
        printEndRoute("\u753b\u4e2d\u753b\u5207\u6362");
        anim.start();
    }

    public void manageProgress(boolean isFastForward, float progress, boolean isEnd) {
        if (mListener != null) {
            mListener.manageProgress(isFastForward, progress, isEnd);
        }

    }

    public void cancelSeek() {
        if (mListener != null) {
            mListener.cancelSeek();
        }
    }

    /**
     * Only acts in full-screen mode; it switches the main card's window back, shows the
     * descriptions, animates to the middle layout and then tells the listener.
     */
    public void reverseFromFullScreen(boolean realPlay) {
        if (fullScreen) {
            ((CameraCardView)picView.findViewWithTag(currentIndex + "")).swithWindow(false);
            picView.showDes();
            exchangeMode(false);
            if (mListener != null) {
                mListener.reserveFullScreen(realPlay);
            }

        }
    }

    /**
     * Reverse of reverseFromFullScreen: the main card's window is switched and descriptions hidden
     * before the layout animates and the listener gets the card's title.
     */
    public void toFullScreen() {
        if (!fullScreen) {

            CameraCardView mView = (CameraCardView)picView.findViewWithTag(currentIndex + "");
            mView.swithWindow(true);
            picView.hideDes();
            exchangeMode(true);
            if (mListener != null) {
                mListener.toFullScreen(mView.getTitle());
            }
        }

    }

    /**
     * [多镜头做出场动画]
     * 
     * @param mMainScreen
     */
    private void cardIn(final CameraCardView mMainScreen) {

        if (isAnimRunning()) {
            return;
        } else {
            toggleAnimState(true);
        }

        // Passing false keeps lists already built by addViews and only fills in what is missing.
        initArgs(false);

        animPics.clear();
        targetPics.clear();

        // Animates from the entry layout to the rest layout; this pairs list index with child
        // index, so the children must be in card-id order 0 to size-1.
        animPics.addAll(beginPics);
        targetPics.addAll(oriPics);
        int index = 0;
        // The map is seeded with rest rectangles keyed 0 to size-1, which becomes the baseline
        // every later transition reads.
        for (ImageItem item : oriPics) {
            mImgMaps.put(index, item.copy());
            index++;
        }
        Utils.Log(TAG, "++++++++++++++++++++++++++++++execute cardin anim");
        ValueAnimator anim = ObjectAnimator.ofObject(MultiCameraTransitionHelper.this, "reLoc", new PointEvaluator(),
                new ImageItem(), new ImageItem());
        anim.setDuration(DURATION);
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                mMainScreen.show();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                toggleAnimState(false);
                // Padding is adjusted only after the cards settle, with the lock already released.
                mMainScreen.managePadding(true, false);
            }
        });
        anim.start();
    }

    /**
     * [切换两个画面位置]
     * 
     * @param index
     * @param curIndex
     */
    private void swap(int index, int curIndex) {
        // Exchanges two map entries; both ids must already be present, as the lookups are
        // dereferenced.
        ImageItem mView = mImgMaps.get(index).copy();
        ImageItem curView = mImgMaps.get(curIndex).copy();
        mImgMaps.put(index, curView);
        mImgMaps.put(curIndex, mView);
    }

    /**
     * [更新画面数组里面的任意一个画面]
     * 
     * @param index
     * @param item
     */
    public void updateImageItemByIndex(String index, ImageItem item) {
        mImgMaps.put(Integer.parseInt(index), item.copy());
    }

    /**
     * Moves only the vertical position of a stored rectangle and does nothing when the id has no
     * entry.
     */
    public void updateImageItemByIndex(String index, float y) {
        ImageItem item = mImgMaps.get(Integer.parseInt(index));
        if (item != null) {
            item.updateY(y);
        }
    }

    /**
     * [主画面和分镜头切换]
     * 
     * @param index
     */
    private void exchangeViews(int index) {

        if (isAnimRunning()) {
            return;
        } else {
            toggleAnimState(true);
        }

        initArgs(false);

        animPics.clear();
        targetPics.clear();

        printEndRoute("\u4e3b\u753b\u9762\u548c\u5206\u955c\u5934\u5207\u6362_____start");

        int counts = picView.getChildCount();

        // Targets are read before swap changes the map: the tapped card aims at the main card's
        // rectangle, the main card at the tapped card's, and all others stay.
        for (int i = 0; i < counts; i++) {
            String childTag = (String)picView.getChildAt(i).getTag();
            int id = Integer.parseInt(childTag);
            animPics.add(mImgMaps.get(id).copy());
            if (id == index) {
                targetPics.add(mImgMaps.get(currentIndex).copy());
            } else if (id == currentIndex) {
                targetPics.add(mImgMaps.get(index).copy());
            } else {
                targetPics.add(mImgMaps.get(id).copy());
            }
        }
        swap(currentIndex, index);

        ValueAnimator anim = ObjectAnimator.ofObject(MultiCameraTransitionHelper.this, "reLoc", new PointEvaluator(),
                new ImageItem(), new ImageItem());
        anim.setDuration(DURATION);
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                picView.hideAll(index, currentIndex);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The container's own order is swapped and restacked only after the movement ends,
                // then the tapped card becomes the main card.
                picView.swap(index, currentIndex);
                picView.relaodViewStack(index, false);
                currentIndex = index;
                toggleAnimState(false);
            }
        });
        printEndRoute("\u4e3b\u753b\u9762\u548c\u5206\u955c\u5934\u5207\u6362");
        anim.start();
    }

    /**
     * Returns the map's stored entry itself, so changes made through it alter the layout state.
     */
    public ImageItem getImageItem(int index) {
        return mImgMaps.get(index);
    }

    /**
     * [reLoc 动画属性回调，按 exePics 刷新所有画面]
     * 
     * @param item
     */
    public void setReLoc(ImageItem item) {
        // Setter behind the "reLoc" property; its argument is always the blank item from
        // PointEvaluator, and the frame comes from exePics instead.
        picView.updatePics(exePics);
    }

    /**
     * [全屏模式与主镜头-分镜头模式切换]
     * 
     * @param toFullScreen
     */
    public void exchangeMode(boolean toFullScreen) {
        if (isAnimRunning()) {
            return;
        } else {
            toggleAnimState(true);
        }

        animPics.clear();
        targetPics.clear();
        printEndRoute((toFullScreen ? "\u5168\u5c4f\u6a21\u5f0f" : "\u4e3b\u955c\u5934-\u5206\u955c\u5934\u6a21\u5f0f") + "_____start");

        if (mListener != null) {
            mListener.manageTopBar(toFullScreen);
        }

        int counts = picView.getChildCount();

        // Number of picture-in-picture cards, used to map each one's position between the middle
        // frame and the full screen.
        int size = picView.getPicInPicSize();

        if (toFullScreen) { // 切换全屏
            Map<Integer, ImageItem> temp = new HashMap<Integer, ImageItem>();
            for (int i = 0; i < size; i++) {
                String picId = picView.getPicId(i);

                int id = Integer.parseInt(picId);

                ImageItem item = mImgMaps.get(id);

                // Distances from the card's right and bottom edges to the middle frame's edges,
                // and from its left and top edges below; the nearer edge decides which side it
                // stays anchored to.
                int widthGap = -item.x + mMiddleSizePic.x + mMiddleSizePic.width - item.width;
                int heightGap = mMiddleSizePic.y + mMiddleSizePic.height - item.y - item.height;

                int tempx = item.x - mMiddleSizePic.x;
                int tempy = item.y - mMiddleSizePic.y;

                ImageItem targetItem = new ImageItem();

                targetItem.width = mPicInFullSize.width;
                targetItem.height = mPicInFullSize.height;

                // Right-anchored case keeps the right gap scaled to the new frame. With a
                // 1920x1080 root the corner card at (885, 623) has right gap 59, so x = 1920 - 568
                // - 1920*59/1267 = 1262 and y = 1080 - 319 - 1080*59/712 = 671.
                if (tempx >= widthGap) {
                    targetItem.x = (int)(mFullSizePic.width - mPicInFullSize.width - mFullSizePic.width * 1.0f
                            * (widthGap) / mMiddleSizePic.width);
                } else {
                    targetItem.x = (int)(tempx * mFullSizePic.width * 1.0f / mMiddleSizePic.width);
                }

                if (tempy >= heightGap) {
                    targetItem.y = (int)(mFullSizePic.height - mPicInFullSize.height - mFullSizePic.height * 1.0f
                            * (heightGap) / mMiddleSizePic.height);
                } else {
                    targetItem.y = (int)(tempy * mFullSizePic.height * 1.0f / mMiddleSizePic.height);
                }

                temp.put(Integer.parseInt(picId), targetItem.copy());
            }

            // Side cards slide off screen to the last hidden slot's x while keeping their current
            // y.
            ImageItem standardHideItem = oriPics.get(oriPics.size() - 1);
            int startX = hidePics.get(hidePics.size() - 1).x;

            for (int i = 0; i < counts; i++) {
                String childTag = (String)picView.getChildAt(i).getTag();
                int id = Integer.parseInt(childTag);
                animPics.add(mImgMaps.get(id).copy());

                // The main card takes the shared full-screen rectangle itself, not a new one, in
                // both the target list and the map.
                if (currentIndex == id) {
                    targetPics.add(mFullSizePic);
                    mImgMaps.put(id, mFullSizePic);
                } else if (picView.isInPic(id)) {
                    targetPics.add(temp.get(id).copy());
                    mImgMaps.put(id, temp.get(id).copy());
                } else {
                    ImageItem item = new ImageItem(standardHideItem.width, standardHideItem.height, startX,
                            mImgMaps.get(id).y);
                    targetPics.add(item);
                    mImgMaps.put(id, item.copy());
                }
            }

            // The flag flips before the animation runs, so isFullScreen and the layout getters
            // report the new mode during the transition.
            fullScreen = true;
        } else {
            Map<Integer, ImageItem> temp = new HashMap<Integer, ImageItem>();
            for (int i = 0; i < size; i++) {
                String picId = picView.getPicId(i);

                int id = Integer.parseInt(picId);

                ImageItem item = mImgMaps.get(id);

                // Reverse mapping from the full screen into the middle frame, using the full
                // frame's edges as the reference and the same nearest-edge choice.
                int widthGap = -item.x + mFullSizePic.width - item.width;
                int heightGap = mFullSizePic.height - item.y - item.height;

                int tempx = item.x;
                int tempy = item.y;

                ImageItem targetItem = new ImageItem();

                targetItem.width = mPicInMiddleSize.width;
                targetItem.height = mPicInMiddleSize.height;

                if (tempx >= widthGap) {
                    targetItem.x = (int)(mMiddleSizePic.width + mMiddleSizePic.x - mPicInMiddleSize.width - mMiddleSizePic.width
                            * 1.0f * widthGap / mFullSizePic.width);
                } else {
                    targetItem.x = (int)(mMiddleSizePic.x + tempx * mMiddleSizePic.width * 1.0f / mFullSizePic.width);
                }

                if (tempy >= heightGap) {
                    targetItem.y = (int)(mMiddleSizePic.height + mMiddleSizePic.y - mPicInMiddleSize.height
                            - mMiddleSizePic.height * 1.0f * heightGap / mFullSizePic.height);
                } else {
                    targetItem.y = (int)(mMiddleSizePic.y + tempy * mMiddleSizePic.height * 1.0f / mFullSizePic.height);
                }

                temp.put(Integer.parseInt(picId), targetItem.copy());
            }

            ImageItem standardHideItem = oriPics.get(oriPics.size() - 1);
            // Side cards return to the visible column x, taken from the last rest slot, at their
            // current y.
            int startX = oriPics.get(oriPics.size() - 1).x;

            for (int i = 0; i < counts; i++) {
                String childTag = (String)picView.getChildAt(i).getTag();
                int id = Integer.parseInt(childTag);
                animPics.add(mImgMaps.get(id).copy());

                if (currentIndex == id) {
                    targetPics.add(mMiddleSizePic);
                    mImgMaps.put(id, mMiddleSizePic);
                } else if (picView.isInPic(id)) {
                    targetPics.add(temp.get(id).copy());
                    mImgMaps.put(id, temp.get(id).copy());
                } else {
                    ImageItem item = new ImageItem(standardHideItem.width, standardHideItem.height, startX,
                            mImgMaps.get(id).y);
                    targetPics.add(item);
                    mImgMaps.put(id, item);
                }
            }

            fullScreen = false;
        }

        printEndRoute(toFullScreen ? "\u5168\u5c4f\u6a21\u5f0f" : "\u4e3b\u955c\u5934-\u5206\u955c\u5934\u6a21\u5f0f");

        // No start or end callback here beyond releasing the lock; exchangeMode also returns
        // without effect when another animation runs.
        ValueAnimator anim = ObjectAnimator.ofObject(MultiCameraTransitionHelper.this, "reLoc", new PointEvaluator(),
                new ImageItem(), new ImageItem());
        anim.setDuration(DURATION);
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                toggleAnimState(false);
            }
        });
        anim.start();

    }

    /**
     * [多镜头插入拖拽需处理的逻辑]
     * 
     * @param startItem
     * @param endItem
     * @param view
     */
    public void animToNewPosition(final ImageItem startItem, final ImageItem endItem, final View view,
            final IAnimEndListener listener) {

        if (isAnimRunning()) {
            return;
        } else {
            toggleAnimState(true);
        }

        // Follows one view from startItem to endItem over 400 ms by writing its layout size and
        // translation on every tick.
        ValueAnimator anim = ValueAnimator.ofObject(new DragMoveEvaluator(), startItem, endItem);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ImageItem newValue = (ImageItem)animation.getAnimatedValue();

                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = newValue.width;
                params.height = newValue.height;
                view.setLayoutParams(params);
                view.setTranslationX(newValue.x);
                view.setTranslationY(newValue.y);

            }
        });
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                // The listener runs before the map update and before the lock is released, so an
                // animation it starts through a guarded method returns at once.
                if (listener != null) {
                    listener.animEnd();
                }
                mImgMaps.put(Integer.parseInt((String)view.getTag()), endItem.copy());
                toggleAnimState(false);
            }
        });
        anim.setDuration(400);
        anim.start();
    }

    /**
     * [将多镜头区域view排列到标准位置]
     */
    public void animUpSideViews(boolean anim) {

        // With anim false the lock is neither checked nor taken, so this re-layout can run
        // alongside another animation.
        if (anim) {
            if (isAnimRunning()) {
                return;
            } else {
                toggleAnimState(true);
            }

        }

        List<String> ids = picView.getRightSideViews();

        List<ImageItem> originalList = new ArrayList<ImageItem>();
        List<ImageItem> targetList = new ArrayList<ImageItem>();

        Iterator<Map.Entry<String, ImageItem>> entries = sortSideVideos(ids);

        // No side views yields a null iterator; the lock taken above is released before returning.
        if (entries == null) {
            if (anim) {
                toggleAnimState(false);
            }
            return;
        }

        int sideStartY = getSideStartY(ids.size() + 1);

        List<String> attache = new ArrayList<String>();
        int index = 0;
        while (entries.hasNext()) {
            Map.Entry<String, ImageItem> item = entries.next();
            int id = Integer.parseInt(item.getKey());

            originalList.add(mImgMaps.get(id).copy());

            // Side cards are packed from the top in y order at the visible column x whatever the
            // mode; only their positions animate, through "reFix", and sizes are not changed.
            ImageItem temp = new ImageItem(fixedSizeWSmall, fixedSizeHSmall, mStandardSideItem.x, sideStartY
                    + (fixedSizeHSmall + GAP) * index);
            targetList.add(temp);
            mImgMaps.put(id, temp.copy());
            attache.add(item.getKey());
            index++;
        }

        ObjectAnimator anima = ObjectAnimator.ofObject(MultiCameraTransitionHelper.this, "reFix",
                new AutoFitEvaluator(), new ImageList(originalList, attache), new ImageList(targetList, attache));

        anima.setDuration(DURATION);
        anima.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (anim) {
                    toggleAnimState(false);
                }
            }
        });
        anima.start();
    }

    /**
     * Setter behind "reFix": moves each tagged view to the matching rectangle by translation only;
     * with no tags in the list, the container's current side views are used in their own order.
     */
    public void setReFix(ImageList list) {
        List<String> ids;
        if (list.getIds() == null) {
            ids = picView.getRightSideViews();
        } else {
            ids = list.getIds();
        }

        for (int i = 0; i < ids.size(); i++) {
            View view = picView.findViewWithTag(ids.get(i));
            view.setTranslationY(list.getImgs().get(i).y);
            view.setTranslationX(list.getImgs().get(i).x);
        }
    }

    /**
     * Setter behind "resizeAll": like setReFix, but also writes width and height into each view's
     * layout params.
     */
    public void setResizeAll(ImageList list) {
        List<String> ids;
        if (list.getIds() == null) {
            ids = picView.getRightSideViews();
        } else {
            ids = list.getIds();
        }

        for (int i = 0; i < ids.size(); i++) {
            ImageItem newValue = list.getImgs().get(i);
            View view = picView.findViewWithTag(ids.get(i));
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = newValue.width;
            params.height = newValue.height;
            view.setLayoutParams(params);
            view.setTranslationY(newValue.y);
            view.setTranslationX(newValue.x);
        }
    }

    public boolean isSoundSwitchEnabled() {
        return mEnableSoundSwitcher.get();
    }

    /**
     * Animated exit of all cards. A call made while another animation runs is stored and replayed
     * by toggleAnimState when that animation ends, and a newer call replaces an older stored
     * listener.
     */
    public void exit(IExitListener listener) {

        // These are reset before the checks below, so they apply even when the exit is deferred or
        // skipped.
        mEnableSoundSwitcher.set(false);
        fullScreen = false;
        if (picView != null && !mRemoved.get()) {// 避免重复执行退场
            if (isAnimRunning()) {// 有动画在跑时，动画结束后再退场
                mPendingExit = listener;
                return;
            }
            mRemoved.set(true);
            if (picView.getChildCount() > 1) {
                Utils.Log(TAG, "++++++++++++++++++++++++++++++execute exit anim");
                // Before the exit, the side column is first shifted so the main card's vertical
                // overflow is absorbed, then the cards leave.
                CameraCardView mMainView = ((CameraCardView)picView.findViewWithTag("0"));
                mMainView.resetSoundState();
                float x = mMainView.getTranslationX();
                float y = mMainView.getTranslationY();

                if (x < picView.getWidth()) {
                    float bottom = y + mMainView.getHeight();
                    // When the main card's bottom passes the container bottom, the column moves up
                    // by the overflow. That call takes the lock, so the animToEixt call below
                    // returns at once and the exit continues from animRightView's end callback.
                    if (bottom > picView.getHeight()) {
                        float gap = bottom - picView.getHeight();
                        animRightView(false, gap, listener);
                    }

                    // When the main card starts above the top, the column moves down by that
                    // amount; if the bottom case already took the lock this call returns at once.
                    if (y < 0) {
                        animRightView(true, (0 - y), listener);
                    } else {
                        animToEixt(listener);
                    }
                } else {
                    animToEixt(listener);
                }
            } else {
                // With only the main card there is nothing to animate, so the removed flag is
                // cleared and the listener is told at once.
                mRemoved.set(false);
                if (listener != null) {
                    listener.onExit();
                }
            }
        }
    }

    public void onDestroy() {
        if (picView != null) {
            picView.onDestroy();
        }
    }

    /**
     * Consumes the back press only in full-screen mode, returning to the middle layout.
     */
    public boolean onBack() {
        if (fullScreen) {
            reverseFromFullScreen(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Grows child 0 from its stored rectangle to full screen without taking the animation lock.
     */
    private void animBig() {
        ImageItem oldImg = mImgMaps.get(0);
        ImageItem targetImg = mFullSizePic;

        final View mCurrentView = picView.getChildAt(0);

        ValueAnimator anim = ValueAnimator.ofObject(new DragMoveEvaluator(), oldImg, targetImg);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Clears the removed flag on every frame, so a later exit can run again.
                mRemoved.set(false);
                ImageItem newValue = (ImageItem)animation.getAnimatedValue();
                ViewGroup.LayoutParams params = mCurrentView.getLayoutParams();
                params.width = newValue.width;
                params.height = newValue.height;
                mCurrentView.setLayoutParams(params);
                mCurrentView.setTranslationX(newValue.x);
                mCurrentView.setTranslationY(newValue.y);
            }
        });
        anim.setDuration(DURATION);
        anim.start();

    }

    /**
     * Offsets each side view from its stored y by value without touching the map; animRightView
     * commits the offset when it ends.
     */
    private void slideSideLayout(float value) {
        List<String> ids = picView.getRightSideViews();
        for (String id : ids) {
            ImageItem item = mImgMaps.get(Integer.parseInt(id));
            View view = picView.findViewWithTag(id);
            view.setTranslationY(item.y + value);
        }
    }

    private void animRightView(final boolean up, float value, final IExitListener listener) {
        if (isAnimRunning()) {
            return;
        } else {
            toggleAnimState(true);
        }

        // With up true the column moves down by value (translation grows), and with up false it
        // moves up by the same amount.
        ValueAnimator sideAnim = ValueAnimator
                .ofFloat(0, up ? value : -value);
        sideAnim.setDuration(DURATION);
        sideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float)animation.getAnimatedValue();
                slideSideLayout(value);
            }
        });
        sideAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Commits the final offset to every side card's stored rectangle, then releases
                // the lock before starting the exit so animToEixt can take it.
                List<String> ids = picView.getRightSideViews();
                for (String id : ids) {
                    ImageItem item = mImgMaps.get(Integer.parseInt(id));
                    item.updateDelta(0, up ? value : -value);
                }

                toggleAnimState(false);
                animToEixt(listener);
            }
        });
        sideAnim.start();
    }

    /**
     * Final exit step: the main card grows to full screen and smaller cards slide off the nearer
     * side edge, after which all cards except the main one are removed.
     */
    private void animToEixt(final IExitListener listener) {
        if (isAnimRunning()) {
            return;
        } else {
            toggleAnimState(true);
        }

        animPics.clear();
        targetPics.clear();
        printEndRoute("\u5361\u7247\u9000\u573a\u903b\u8f91======start");
        int counts = picView.getChildCount();
        for (int i = 0; i < counts; i++) {
            String childTag = (String)picView.getChildAt(i).getTag();
            int id = Integer.parseInt(childTag);
            animPics.add(mImgMaps.get(id).copy());
            // Card 0 is always the main card here, whatever currentIndex was.
            if (id == 0) {
                targetPics.add(mFullSizePic.copy());
            } else {
                ImageItem currentPic = mImgMaps.get(id).copy();
                // Cards at least as wide as the middle frame keep their place, so only smaller
                // cards move.
                if (currentPic.width >= mMiddleSizePic.width) {
                    targetPics.add(mImgMaps.get(id).copy());
                } else {
                    // A card whose left edge is in the left half leaves to the left at x = -width,
                    // otherwise it leaves at the right edge. On 1920 width a 474-wide side card at
                    // 1387 has threshold (1920-474)/2 = 723, so it goes right.
                    if (currentPic.x <= (mFullSizePic.width - currentPic.width) / 2) {
                        ImageItem item = new ImageItem(currentPic.width, currentPic.height, -currentPic.width,
                                currentPic.y);
                        targetPics.add(item);
                        mImgMaps.put(id, item.copy());
                    } else {
                        ImageItem item = new ImageItem(currentPic.width, currentPic.height, mFullSizePic.width,
                                currentPic.y);
                        targetPics.add(item);
                        mImgMaps.put(id, item.copy());
                    }
                }
            }
        }

        ValueAnimator anim = ObjectAnimator.ofObject(MultiCameraTransitionHelper.this, "reLoc", new PointEvaluator(),
                new ImageItem(), new ImageItem());
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared here so a later exit call is no longer blocked.
                mRemoved.set(false);
                picView.clear();
                picView.onExit();
                int counts = picView.getChildCount();
                // Removes views tagged 1 to count-1 by tag rather than by child position, leaving
                // only the main card tagged "0".
                for (int i = 1; i < counts; i++) {
                    View child = picView.findViewWithTag(i + "");
                    picView.removeView(child);
                }
                ((CameraCardView)picView.findViewWithTag("0")).clear();
                // The state is reset before the lock is released and before the listener hears of
                // the exit.
                currentIndex = 0;
                toggleAnimState(false);
                if (listener != null) {
                    listener.onExit();
                }
            }
        });
        printEndRoute("\u5361\u7247\u9000\u573a\u903b\u8f91======end");
        anim.setDuration(DURATION);
        anim.start();
    }

    public void setResetView(ImageItem item) {
        if (picView != null) {
            picView.resizeView(item);
        }
    }

    /**
     * [添加到标准的初始位置]
     */
    public void toStandardPosition(final String id, final ImageItem item, final ImageItem endItem,
            final IAnimEndListener listener) {

        if (isAnimRunning()) {
            return;
        } else {
            toggleAnimState(true);
        }

        // "resetView" makes the animator call setResetView, which hands each interpolated
        // rectangle to the container's resizeView.
        ValueAnimator anim = ObjectAnimator.ofObject(MultiCameraTransitionHelper.this, "resetView",
                new TypeEvaluator<ImageItem>() {

                    @Override
                    public ImageItem evaluate(float t, ImageItem startValue, ImageItem endValue) {
                        ImageItem mImageItem = new ImageItem(startValue.width + (endValue.width - startValue.width)
                                * t, startValue.height + (endValue.height - startValue.height) * t, startValue.x
                                + (endValue.x - startValue.x) * t, startValue.y + (endValue.y - startValue.y) * t);
                        return mImageItem;
                    }
                }, item, endItem);
        anim.setDuration(400);
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end rectangle is stored under the card's id, then the listener is told while
                // the lock is still held.
                updateImageItemByIndex(id, endItem.copy());
                if (listener != null) {
                    listener.animEnd();
                }
                toggleAnimState(false);
            }
        });
        anim.start();
    }

    /**
     * True whenever the container exists and does not hold exactly one child.
     */
    public boolean canFling() {
        return picView != null && picView.getChildCount() != 1;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Right edge of the main area, used as the drag boundary: 1920 in full screen or 59 + 1267 =
     * 1326 in middle mode on a 1920x1080 root, and 0 before layout.
     */
    public int getDragDividerX() {
        return mMiddleSizePic == null ? 0 : (fullScreen ? mFullSizePic.width : mMiddleSizePic.x
                + mMiddleSizePic.width);
    }

    public int getPicInPicWidth() {
        if (fullScreen) {
            return mPicInFullSize == null ? 0 : mPicInFullSize.width;
        } else {
            return mPicInMiddleSize == null ? 0 : mPicInMiddleSize.width;
        }
    }

    public int getPicInPicHeight() {
        if (fullScreen) {
            return mPicInFullSize == null ? 0 : mPicInFullSize.height;
        } else {
            return mPicInMiddleSize == null ? 0 : mPicInMiddleSize.height;
        }
    }

    public int getPicInSideWidth() {
        return mStandardSideItem == null ? 0 : mStandardSideItem.width;
    }

    public int getPicInSideHeight() {
        return mStandardSideItem == null ? 0 : mStandardSideItem.height;
    }

    public int getLeft() {
        return fullScreen ? 0 : mMiddleSizePic.x;
    }

    public int getTop() {
        return fullScreen ? 0 : mMiddleSizePic.y;
    }

    public int getBottom() {
        return fullScreen ? mFullSizePic.height : mMiddleSizePic.y + mMiddleSizePic.height;
    }

    /**
     * Horizontal distance from the middle-mode picture-in-picture slot to the side column, less
     * one gap: 1387 - 885 - 59 = 443 on 1920 width, and 0 before layout.
     */
    public int getStandardDistance() {
        return mStandardSideItem == null || mPicInMiddleSize == null ? 0 : mStandardSideItem.x - mPicInMiddleSize.x
                - GAP;
    }

    /**
     * Sets the child's size between the picture-in-picture size at value 0 and the side-card size
     * at 1 for the current mode; at 0.5 in middle mode on 1920 width the width is 382 +
     * (474-382)*0.5 = 428.
     */
    public void resizeView(float value, View chilid) {
        ViewGroup.LayoutParams info = chilid.getLayoutParams();
        if (fullScreen) {
            info.width = (int)(mPicInFullSize.width + (mStandardSideItem.width - mPicInFullSize.width) * value);
            info.height = (int)(mPicInFullSize.height + (mStandardSideItem.height - mPicInFullSize.height) * value);
        } else {
            info.width = (int)(mPicInMiddleSize.width + (mStandardSideItem.width - mPicInMiddleSize.width) * value);
            info.height = (int)(mPicInMiddleSize.height + (mStandardSideItem.height - mPicInMiddleSize.height) * value);
        }
        chilid.setLayoutParams(info);
    }

    /**
     * Logs every stored rectangle between two marker lines carrying the given label; entries come
     * in hash-map order.
     */
    public void printEndRoute(String str) {
        Iterator<Map.Entry<Integer, ImageItem>> entries = mImgMaps.entrySet().iterator();
        Utils.Log(TAG, "++++++++++++++++++++++++++++++" + str);
        while (entries.hasNext()) {
            Map.Entry<Integer, ImageItem> entry = entries.next();
            ImageItem item = entry.getValue();
            Utils.Log(TAG, "id:" + entry.getKey() + "_w:" + item.width + "_x:" + item.x + "_y:" + item.y);
        }
        Utils.Log(TAG, "++++++++++++++++++++++++++++++" + str);
    }

    /**
     * Returns the given tags with their stored rectangles sorted by ascending y, so the top card
     * comes first; repeated tags collapse into one entry.
     */
    private Iterator<Map.Entry<String, ImageItem>> sortSideVideos(List<String> ids) {
        Map<String, ImageItem> map = new HashMap<String, ImageItem>();
        for (String id : ids) {
            map.put(id, mImgMaps.get(Integer.parseInt(id)));
        }
        Iterator<Map.Entry<String, ImageItem>> entries = null;
        // An empty tag list yields null rather than an empty iterator, so callers must check for
        // null.
        if (map != null && !map.isEmpty()) {
            List<Map.Entry<String, ImageItem>> list = new ArrayList<Map.Entry<String, ImageItem>>(map.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<String, ImageItem>>() {

                @Override
                public int compare(Map.Entry<String, ImageItem> preEntry, Map.Entry<String, ImageItem> curEntry) {
                    int prevalue = 0, curvalue = 0;
                    try {
                        prevalue = preEntry.getValue().y;
                        curvalue = curEntry.getValue().y;
                    } catch (NumberFormatException nfe) {
                    }
                    // The result is the plain difference of the two y values, which the rectangle
                    // ranges here keep far from int overflow.
                    return prevalue - curvalue;
                }
            });
            entries = list.iterator();
        }
        return entries;
    }

    /**
     * Callbacks from the helper to its host screen for playback progress, titles, tools, the top
     * bar and full-screen changes.
     */
    public interface IVideoStateListener {
        void changeState(boolean animEnd);

        void toFullScreen(String title);

        long getCurrentProgress();

        long getDuration();

        void manageProgress(boolean isFastForward, float progress, boolean isEnd);

        void updateTitle(String title);

        void cancelSeek();

        void showTools(int delay);

        void manageTopBar(boolean fullScreen);

        void manageTools();

        void reserveFullScreen(boolean realPlay);

        ChannelDetail getChannelDetail();
    }

    /**
     * Told when an exit has finished, or at once when there was only one card to remove.
     */
    public interface IExitListener {

        void onExit();
    }

    /**
     * Told when a drag or placement animation ends.
     */
    public interface IAnimEndListener {

        void animEnd();
    }

    /**
     * Evaluator for every "reLoc" animation: it ignores its start and end values and steps all
     * cards from animPics toward targetPics, writing the frame into exePics for setReLoc to draw.
     */
    public class PointEvaluator implements TypeEvaluator<ImageItem> {

        /**
         * 按进度在 animPics 与 targetPics 之间插值，结果写入 exePics
         */
        @Override
        public ImageItem evaluate(float fraction, ImageItem startValue, ImageItem endValue) {
            try {
                // Linear step per field, truncated to int: at fraction 0.5 a card going from x 0
                // to 1387 is drawn at 693. Any exception, such as fewer exePics than cards, is
                // printed and ends the frame early.
                for (int i = 0; i < animPics.size(); i++) {
                    ImageItem start = animPics.get(i);
                    ImageItem target = targetPics.get(i);
                    ImageItem frame = exePics.get(i);

                    frame.width = (int)(start.width + (target.width - start.width) * fraction);
                    frame.height = (int)(start.height + (target.height - start.height) * fraction);
                    frame.x = (int)(start.x + (target.x - start.x) * fraction);
                    frame.y = (int)(start.y + (target.y - start.y) * fraction);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new blank value is returned because the real frame is in exePics.
            return new ImageItem();
        }

    }

    /**
     * Pairs a list of rectangles with the card tags they belong to, index by index; a null tag
     * list tells the setters to use the container's current side views.
     */
    public class ImageList {

        private List<ImageItem> imgs;

        private List<String> ids;

        public ImageList(List<ImageItem> item, List<String> ids) {
            super();
            this.imgs = item;
            this.ids = ids;
        }

        public ImageList(List<ImageItem> item) {
            this(item, null);
        }

        public List<ImageItem> getImgs() {
            return imgs;
        }

        public List<String> getIds() {
            return ids;
        }

    }

    /**
     * Linear interpolation of all four fields of a single rectangle, returning a new item on every
     * call.
     */
    public static class DragMoveEvaluator implements TypeEvaluator<ImageItem> {

        @Override
        public ImageItem evaluate(float fraction, ImageItem startValue, ImageItem endValue) {

            return new ImageItem(startValue.width + (endValue.width - startValue.width) * fraction, startValue.height
                    + (endValue.height - startValue.height) * fraction, startValue.x + (endValue.x - startValue.x)
                    * fraction, startValue.y + (endValue.y - startValue.y) * fraction);
        }

    }

    /**
     * Interpolates two ImageLists index by index; the end list must be at least as long as the
     * start list.
     */
    public class AutoFitEvaluator implements TypeEvaluator<ImageList> {

        @Override
        public ImageList evaluate(float fraction, ImageList startValue, ImageList endValue) {

            List<ImageItem> newList = new ArrayList<ImageItem>();
            for (int i = 0; i < startValue.getImgs().size(); i++) {
                newList.add(new ImageItem(startValue.getImgs().get(i).width + (endValue.getImgs().get(i).width - startValue.getImgs().get(i).width)
                        * fraction, startValue.getImgs().get(i).height
                        + (endValue.getImgs().get(i).height - startValue.getImgs().get(i).height) * fraction, startValue.getImgs().get(i).x
                        + (endValue.getImgs().get(i).x - startValue.getImgs().get(i).x) * fraction, startValue.getImgs().get(i).y
                        + (endValue.getImgs().get(i).y - startValue.getImgs().get(i).y) * fraction));
            }

            // The start list's tags are kept, so the setter applies each interpolated rectangle to
            // the same card as at the start.
            return new MultiCameraTransitionHelper.ImageList(newList, startValue.getIds());
        }

    }
}
