/*
 * Hosts a set of CameraCardView video cards laid out either in a scrollable right-hand column (the
 * side set) or as freely placed picture-in-picture windows (the pip set), with both sets holding
 * each card's string tag. Playback commands fan out to the IMajorVideoHelper list that each card
 * returns when it starts playing. onInterceptTouchEvent picks one gesture on the first move past
 * the slop: drag a card, scroll the side column, seek horizontally, or fling from the right edge.
 * onTouchEvent carries that gesture out and ACTION_UP finishes it. Geometry, stored positions and
 * an animation-running flag come from MultiCameraTransitionHelper, so setVideoHelper and
 * initVideos must be called before touch input.
 */
package com.dravidor.multiscreen;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.dravidor.R;
import com.dravidor.control.IMajorVideoHelper;
import com.dravidor.model.ImageItem;
import com.dravidor.model.VideoItem;
import com.dravidor.utils.UmengUtils;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.utils.ReflectUtil;
import com.telmetor.bnf.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MultiCameraView extends FrameLayout implements GestureDetector.OnGestureListener ,CameraCardView.IVideoParentConnector{
	/**
	 * Vertical offset added to every side card's stored y while the column scrolls. The finger
	 * sets it in SCROLL_MODE, and mScroller sets it during an animated pull-back.
	 */
	public int yMove = 0;
	
	/**
	 * Any state other than rest makes onInterceptTouchEvent take the rest of the gesture away from
	 * the children.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	private Context context;
	/**
	 * Height the side column needs. When this view is at least this tall, side cards are dragged
	 * rather than scrolled. It is updated through setSize.
	 */
	private int MAX_HEIGHT = 0;
	private GestureDetector detector;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;
	private Scroller mScroller;
	/**
	 * Starts true. Until manageFlingEvent(true) is called, touches get default FrameLayout
	 * handling and no gesture mode is chosen.
	 */
	private AtomicBoolean mBlockEvent = new AtomicBoolean(true);
    private float startX = -1;
    private float startY = -1;
    /**
     * Playback position and duration, snapshotted from the helper when a gesture is chosen. They
     * are the base for horizontal seeking.
     */
    private long mCurrentProgress = 0;
    private long mDuration = 0;
    /**
     * Half the view width. A horizontal swipe of this length moves the seek position by the whole
     * duration.
     */
    private int MAX_DISTANCE = 0;
    private float mLastX = 0;
    private float mLastY = 0;
    /**
     * Set once a move is more vertical than horizontal by at least the slop. After that, ACTION_UP
     * cancels the seek instead of committing it.
     */
    private boolean cancelSeek = false;
    /**
     * Gesture modes chosen in onInterceptTouchEvent. At most one of drag and scroll applies;
     * FLING_MODE marks a touch that began near the right edge.
     */
    private boolean DRAG_STATE = false;
    private boolean SCROLL_MODE = false;
    private boolean FLING_MODE = false;
    /**
     * Translation x of the first side card. It is read once, while the field is still 0.
     */
    private float borderIndexX = 0;
    /**
     * Tags of the cards in the side column and of the picture-in-picture cards. Tags are the
     * decimal form of the card index.
     */
    private List<String> mRightViewGroup = new ArrayList<String>();
    private List<String> mPicInPicViewGroup = new ArrayList<String>();
    
    /**
     * Card being dragged, with its translation when the drag began. Drag positions are offsets
     * from these values.
     */
    private View mCurrentView = null;
    private float mTransIndexX = 0;
    private float mTransIndexY = 0;
    /**
     * Set when a pull-back starts, so that computeScroll commits the final side positions once the
     * scroller stops.
     */
    private AtomicBoolean mUseScrollerResult = new AtomicBoolean(false);
    /**
     * addVideos reads the entry at the card's tag, and tags start at 1, so entry 0 is not read
     * there.
     */
    private List<ImageItem> picList;
    
    private MultiCameraTransitionHelper mHelper;
    
    private List<IMajorVideoHelper> mHelperMaps;
    
    public void setVideoHelper(MultiCameraTransitionHelper helper){
    	mHelper = helper;
    }
    
	public MultiCameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext(context);
	}

	public MultiCameraView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiCameraView(Context context) {
		this(context, null);
	}

	private void initContext(Context context) {
		this.context = context;
		mScroller = new Scroller(context);
		detector = new GestureDetector(this);
		// A quarter of the system slop, using integer division. For example, a slop of 16 px
		// becomes 4 px, so gestures are recognised early.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 4;
	}
	
	public void setSize(int height){
		this.MAX_HEIGHT = height;
	}
	
	public int getYMove(){
		return yMove;
	}
	
	
	/**
	 * Creates one card per VideoItem, tagged 1 to n, and returns true if any item has sound
	 * enabled. A null or empty list adds nothing and returns false. An exception also returns
	 * false, but any cards already added stay attached.
	 */
	public boolean initVideos(List<ImageItem> list,List<VideoItem> modelList,long currentProgress,boolean autoPlay,CameraCardView.IVideoController controller,CameraCardView.ISizeExchangeListener sizeListener){
		boolean makeSound = false;
		if(modelList != null && modelList.size() != 0){
			try{
				picList = list;
				for(int index = 0;index < modelList.size();index++){
					addVideos(index+1,modelList.get(index),currentProgress,autoPlay,controller,sizeListener);
					if(modelList.get(index).enableSound())
						makeSound = true;
				}
			}catch(Exception e){
				e.printStackTrace();
				makeSound = false;
			}
		}
		return makeSound;
	}
	
	/**
	 * The list is created lazily. It becomes null again after onExit or onDestroy, and until then
	 * every fan-out method below does nothing.
	 */
	private void addToVideoStack(IMajorVideoHelper helper){
		if(mHelperMaps == null)
			mHelperMaps = new ArrayList<IMajorVideoHelper>();
		mHelperMaps.add(helper);
	}
	
	/**
	 * 
	 * @param enabled 是否拦截，true表示不拦截，返回视频进行流转操作
	 */
	public void manageFlingEvent(boolean enabled){
		// Inverts the flag, so passing true turns this view's gesture handling on.
		mBlockEvent.set(!enabled);
	}
	
	public void changeDefinition(String Url,int sourceType){
		if(mHelperMaps != null){
			for(IMajorVideoHelper helper : mHelperMaps){
				helper.changeDefinition(Url,sourceType);
			}
		}
	}
	
	
	public void doSeek(long seekTo){
		if(mHelperMaps != null){
			for(IMajorVideoHelper helper : mHelperMaps){
				// The position is narrowed to int, so values beyond the int range wrap.
				helper.seekTo((int)seekTo);
			}
		}
	}
	
	public void start(){
		if(mHelperMaps != null){
			for(IMajorVideoHelper helper : mHelperMaps){
				helper.startPlay();
			}
		}
	}
	
	
	public void pause(){
		if(mHelperMaps != null){
			for(IMajorVideoHelper helper : mHelperMaps){
				helper.pausePlay();
			}
		}
	}
	
	public void updateProgress(long progress){
		if(mHelperMaps != null){
			for(IMajorVideoHelper helper : mHelperMaps){
				helper.updateProgress(progress);
			}
		}
	}
	
	/**
	 * Releases every player but keeps the child views and the visibility, unlike onDestroy.
	 */
	public void onExit(){
		if(mHelperMaps != null){
			Utils.Log("VIDEO", "onExit");
			for(IMajorVideoHelper helper : mHelperMaps){
				helper.onDestroy();
			}
			mHelperMaps.clear();
			mHelperMaps = null;
		}
	}
	
	/**
	 * Children are removed only when helpers exist. The view is hidden and its alpha reset in
	 * every case.
	 */
	public void onDestroy(){
		if(mHelperMaps != null){
			Utils.Log("VIDEO", "onDestroy");
			for(IMajorVideoHelper helper : mHelperMaps){
				helper.onDestroy();
			}
			mHelperMaps.clear();
			mHelperMaps = null;
			removeAllViews();
		}
		setVisibility(View.GONE);
		setAlpha(1.0f);
	}
	
	private void addVideos(int tag,VideoItem item,long currentProgress,boolean autoPlay,
			CameraCardView.IVideoController controller,CameraCardView.ISizeExchangeListener listener){
		// The helper returned by play is pushed first, so fan-out calls reach this card as soon as
		// it is added.
		CameraCardView cardView = new CameraCardView(context);
		addToVideoStack(cardView.play(tag, item,currentProgress,autoPlay,controller,listener));
		cardView.setIVideoParentConnector(this);
		// The tag is stored both as a string, which all findViewWithTag lookups here use, and as
		// an int under card_index.
		cardView.setTag(""+tag);
		cardView.setTag(R.id.card_index, tag);
		ImageItem cItem = picList.get(tag);
		// Size and position come from the picList entry at the card's tag.
		this.addView(cardView, new ViewGroup.LayoutParams(cItem.width,cItem.height));
		cardView.initSideCardState();
		cardView.setTranslationX(cItem.x);
		cardView.setTranslationY(cItem.y);
		// Every new card starts in the side column.
		mRightViewGroup.add(""+tag);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mBlockEvent.get())
			return super.onTouchEvent(event);
		final float yy = event.getY();
		final float xx = event.getX();
		boolean result = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops any running pull-back so the finger takes over the column.
			if (!mScroller.isFinished()) {
				mScroller.forceFinished(true);
				yMove = mScroller.getCurrY();
			}
			mLastMotionY = yy;
			mLastMotionX = xx;
			yMove = 0;
			startX = xx;
        	startY = yy;
        	cancelSeek = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Covers a gesture whose ACTION_DOWN went to a child before interception. The gesture
			// then starts at its first intercepted move.
			if(startX < 0 || startY < 0){
        	  startX = xx;
        	  startY = yy;
	        }
	        // mLastX and mLastY are not updated on later moves, so the cancel test below measures
	        // total displacement from the first move.
	        if(mLastY == 0 || mLastX == 0){
	        	mLastX = xx;
	        	mLastY = yy;
	        }
			if(DRAG_STATE){
				doViewDrag(xx,yy);
			}else if(SCROLL_MODE){
				// Scrolling follows only a single pointer.
				int count = event.getPointerCount();
				if(count == 1){
					yMove = (int) (yy - startY);
					relayout();
				}
			}else if(!FLING_MODE){
				// Seeking runs only when the duration was known when the gesture was chosen.
				if(mDuration > 0){
					try{
						float deltaX = xx - startX;
						if(mHelper != null && !cancelSeek){
							if((Math.abs(xx - mLastX) < Math.abs(yy - mLastY))
									&& (Math.abs(yy - mLastY) >= mTouchSlop)){
								cancelSeek = true;
							}else{
								if(Math.abs(deltaX) > 0){
									// For example, 30 s played of 120 s gives 0.25. With a width
									// of 1080, MAX_DISTANCE is 540, so deltaX 270 adds 0.5 and
									// gives 0.75. The result is clamped to 0..1 below.
									float progress = (mCurrentProgress * 1.0f / mDuration) + (deltaX * 1.0f / MAX_DISTANCE);
									// The last argument is false while moving and true on
									// ACTION_UP.
									mHelper.manageProgress(deltaX > 0,progress > 1.0f ? 1.0f : (progress < 0 ? 0f : progress),false);
								}
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if(DRAG_STATE){
				animBack();
			}else if(SCROLL_MODE){
				// A column shorter than it needs can scroll, so it snaps back when an end
				// overshoots. Otherwise the offset simply returns to 0.
				if(getHeight() < MAX_HEIGHT){
					float start = getFirstViewTranslationY();
					float end = getLastViewTranslationY();
					int top = (int) start;
					int bottom = (int) end;
					// For example, with a gap of 20 and the top card at 80 after yMove 60, the
					// animation runs yMove from 60 to 0. That puts the top card one gap below the
					// top.
					if(top > mHelper.getGap()){
						animPullView(yMove,yMove - top + mHelper.getGap());
					}else if(bottom < (getHeight() - mHelper.getGap() - mHelper.getPicInSideHeight())){
						// The last card's top plus its height plus the gap must reach the view's
						// bottom. The shortfall is subtracted from yMove.
						animPullView(yMove,yMove - (bottom + mHelper.getGap() + mHelper.getPicInSideHeight() - getHeight()));
					}else
						updateCoordinates();
				}else{
					animPullView(yMove,0);
				}
			}else if(!FLING_MODE){
				if(mDuration > 0){
					try{
						float deltaX = xx - startX;
						if(mHelper != null){
							if(cancelSeek){
								mHelper.cancelSeek();
							}else{
								if(Math.abs(deltaX) > 0){
									float progress = (mCurrentProgress * 1.0f / mDuration) + (deltaX * 1.0f / MAX_DISTANCE);
									mHelper.manageProgress(deltaX > 0,progress > 1.0f ? 1.0f : (progress < 0 ? 0f : progress),true);
								}
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			// Resets for the next gesture. A start of -1 means unset.
			mTouchState = TOUCH_STATE_REST;
			startX = -1;
        	startY = -1;
        	mLastY = 0;
        	mLastX = 0;
        	cancelSeek = false;
			break;
		default:
			break;
		}

		// The detector also sees every event, so onFling can fire for edge flings.
		result = detector.onTouchEvent(event);
		return result;
	}
	
	private float getFirstViewTranslationY(){
		// Starts at the view height, so an empty side set returns the height.
		float result = getHeight();
		for(String tag : mRightViewGroup){
			float current = findViewWithTag(tag).getTranslationY();
			if(current < result)
				result = current;
		}
		return result;
	}
	
	private float getLastViewTranslationY(){
		// Starts at 0, so an empty side set returns 0.
		float result = 0;
		for(String tag : mRightViewGroup){
			float current = findViewWithTag(tag).getTranslationY();
			if(current > result)
				result = current;
		}
		return result;
	}
	
	/**
	 * Removes the first tag that matches, ignoring case. The loop breaks immediately, because
	 * continuing to iterate after the removal would throw ConcurrentModificationException.
	 */
	public void removeFromPicInPicSet(String tag){
		int count = 0;
		for(String itemValue : mPicInPicViewGroup){
			if(itemValue.equalsIgnoreCase(tag)){
				mPicInPicViewGroup.remove(count);
				break;
			}
			count++;
		}
	}
	
	public void addToPicInPicSet(String tag){
		mPicInPicViewGroup.add(tag);
	}
	
	public void addToSideSet(String tag){
		mRightViewGroup.add(tag);
	}
	
	/**
	 * Returns the live list, not a copy. While a card is dragged, its tag is removed permanently
	 * before returning.
	 */
	public List<String> getRightSideViews(){
		if(mCurrentView == null)
			return mRightViewGroup;
		else{
			String currentTag = (String) mCurrentView.getTag();
			mRightViewGroup.remove(currentTag);
			return mRightViewGroup;
		}
	}
	
	public boolean isInSidePic(String tag){
		return mRightViewGroup == null ? false : mRightViewGroup.contains(tag);
	}
	
	public int getRightSidePicSize(){
		return mRightViewGroup == null ? 0 : mRightViewGroup.size();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final float yy = ev.getY();
		final float xx = ev.getX();
		// Reset on every intercepted event. Once interception returns true, Android stops calling
		// this method for the gesture, so the value chosen here lasts until ACTION_UP.
		FLING_MODE = false;
		if(borderIndexX == 0 && mRightViewGroup.size() > 0){
			// Uses the first side tag as a child index.
			borderIndexX = getChildAt(Integer.parseInt(mRightViewGroup.get(0))).getTranslationX();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// No new mode is chosen while a helper animation runs or while events are blocked.
			if((mHelper != null && mHelper.isAnimRunning()) || mBlockEvent.get())
				break;
			final int yMoved = (int) Math.abs(yy - mLastMotionY);
			final int xMoved = (int) Math.abs(xx - mLastMotionX);
			boolean yCheck = yMoved > mTouchSlop;
			boolean xCheck = xMoved > mTouchSlop;
			if (yCheck || xCheck) {
				if(mHelper != null){
					mCurrentProgress = mHelper.getCurrentProgress();
	            	mDuration = mHelper.getDuration();
	            	// Snapshot for seeking. A null helper leaves the previous values in place.
	            	MAX_DISTANCE = getWidth() / 2;
				}
				// Clears the modes before deciding again.
				mCurrentView = null;
				SCROLL_MODE = false;
				int count = getChildCount();
				boolean inRightBox = false;
				View targetView = null;
				// topmost child under the touch point that is either a picture-in-picture or a side card
				for(int index = count - 1;index >= 0;index--){
					View sideView = getChildAt(index);
					String sideTag = (String) sideView.getTag();
					if(isInCurrentView(sideView,mLastMotionX,mLastMotionY)){
						if(isInPic(sideTag)){
							targetView = sideView;
							inRightBox = false;
							break;
						}else if(isInSidePic(sideTag)){
							targetView = sideView;
							inRightBox = true;
							break;
						}
					}
				}
				// No card is under the finger. Within 200 px of the right edge, the gesture
				// becomes an edge fling. Otherwise a horizontal move of at least six slops, such
				// as 24 px for a 4 px slop, intercepts with no mode set, so onTouchEvent seeks.
				if(targetView == null){
					float titleDeltaX = getWidth() - xx;
					if(Math.abs(titleDeltaX) < 200){
						mTouchState = TOUCH_STATE_SCROLLING;
						FLING_MODE = true;
					}else if(xMoved >= mTouchSlop * 6)
						mTouchState = TOUCH_STATE_SCROLLING;
					break;
				}
				if(inRightBox){
					// When the column fits, side cards are dragged. When it is scrollable, only a
					// vertical-dominant move scrolls. A horizontal one leaves the state at rest,
					// so the next move decides again.
					if(getHeight() >= MAX_HEIGHT){
						mTouchState = TOUCH_STATE_SCROLLING;
						DRAG_STATE = true;
						mCurrentView = targetView;
						mTransIndexX = mCurrentView.getTranslationX();
						mTransIndexY = mCurrentView.getTranslationY();
						// Raised above the other cards so it draws on top while dragged.
						mCurrentView.bringToFront();
					}else{
						if( xMoved < yMoved){
							if(yCheck){
								mTouchState = TOUCH_STATE_SCROLLING;
								SCROLL_MODE = true;
							}
						}
					}
				}else{
					// Picture-in-picture cards are always dragged.
					mTouchState = TOUCH_STATE_SCROLLING;
					DRAG_STATE = true;
					mCurrentView = targetView;
					mTransIndexX = mCurrentView.getTranslationX();
					mTransIndexY = mCurrentView.getTranslationY();
					mCurrentView.bringToFront();
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = yy;
			mLastMotionX = xx;
			// A down during a running scroll intercepts at once.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		default:
			break;
		}

		return mTouchState != TOUCH_STATE_REST;
	}
	
	/**
	 * Tests the point against the view's on-screen rectangle.
	 */
	private boolean isInCurrentView(View v,float x,float y){
        boolean result = false;
        if(v != null){
	        int[] location = new int[2];
	        v.getLocationOnScreen(location);
	        int left = location[0];
	        int top = location[1];
	        int right = left + v.getWidth();
	        int bottom = top + v.getHeight();
	        RectF rectF = new RectF(left, top, right, bottom);
	        if (rectF.contains(x, y)) {
	        	result = true;
	        }
        }
        return result;
	}
	
	public List<ImageItem> getCurrentPosList(){
		return this.picList;
	}
	
	/**
	 * The int overload compares against the tag's string form.
	 */
	public boolean isInPic(int index){
		return mPicInPicViewGroup == null ? false : mPicInPicViewGroup.contains(""+index);
	}
	
	public boolean isInPic(String tag){
		return mPicInPicViewGroup == null ? false : mPicInPicViewGroup.contains(tag);
	}
	
	public int getPicInPicSize(){
		return mPicInPicViewGroup == null ? 0 : mPicInPicViewGroup.size();
	}
	
	public String getPicId(int index){
		return mPicInPicViewGroup.get(index);
	}
	
	/**
	 * Entry i is applied to the child at position i, not matched by tag. Each entry needs a child
	 * at the same position.
	 */
	public void updatePics(List<ImageItem> list){
		this.picList = list;
		int index = 0;
		for(ImageItem item : list){
			View v = getChildAt(index);
			ViewGroup.LayoutParams params = v.getLayoutParams();
			params.width = item.width;
			params.height = item.height;
			v.setLayoutParams(params);
			v.setTranslationX(item.x);
			v.setTranslationY(item.y);
			index++;
		}
	}
	
	private void updatePos(float x,float y,int index){
		picList.get(index).update(x, y);
	}
	
	public void updatePosDelta(float deltaX,float deltaY, int index) {
		picList.get(index).updateDelta(deltaX, deltaY);
	}
	
	private void updateSize(float x,float y,int width,int height,int index) {
		picList.get(index).update(x, y,width,height);
	}
	
	/**
	 * The side column loses fromIndex and gains toIndex. Then fromIndex is shown as the main card
	 * and toIndex as the aside.
	 */
	public void swap(int fromIndex,int toIndex){
		mRightViewGroup.remove(""+fromIndex);
		mRightViewGroup.add(""+toIndex);
		swapDisplayState(fromIndex,toIndex,false);
	}
	
	/**
	 * Runs only when the helper reports a positive divider and pip width. Otherwise nothing
	 * happens on release.
	 */
	private void animBack(){
		if(mCurrentView != null){
			int dividerX = mHelper.getDragDividerX();
			if(dividerX > 0){
				int picInPicWidth = mHelper.getPicInPicWidth();
				if(picInPicWidth > 0){
					locateView(dividerX, picInPicWidth);
				}
			}
		}
	}
	
	
	/**
	 * Does nothing while another helper animation runs. progress goes from 1 to 0, so the card
	 * moves from its release point back to its drag-start translation. Its size goes to the side
	 * size, or to the pip size when hide is true. The drag ends when the animation finishes.
	 */
	private void doReverse(final float currentX,final float currentY,boolean hide){
		if(!mHelper.isAnimRunning()){
			mHelper.toggleAnimState(true);
			final int startW = mCurrentView.getWidth();
			final int startH = mCurrentView.getHeight();
			final int targetW = hide ? mHelper.getPicInPicWidth() : mHelper.getPicInSideWidth();
			final int targetH = hide ? mHelper.getPicInPicHeight() : mHelper.getPicInSideHeight();
			ValueAnimator mValueAnimator = ValueAnimator.ofFloat(1.0f,0.0f);
			mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float progress = (Float) animation.getAnimatedValue();
					ViewGroup.LayoutParams layoutParams = mCurrentView.getLayoutParams();
					layoutParams.width = (int) (targetW + (startW - targetW) * progress);
					layoutParams.height = (int) (targetH + (startH - targetH) * progress);
					mCurrentView.setLayoutParams(layoutParams);
					mCurrentView.setTranslationX(mTransIndexX + (currentX - mTransIndexX) * progress);
					mCurrentView.setTranslationY(mTransIndexY + progress * (currentY - mTransIndexY));
				}
			});
			
			mValueAnimator.addListener(new Animator.AnimatorListener(){

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					DRAG_STATE = false;
					mCurrentView = null;
					mHelper.toggleAnimState(false);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
			});
			mValueAnimator.setDuration(400);
			mValueAnimator.start();
		}
	}
	
	/**
	 * Moves the card from (targetX, targetY) to (endX, endY) over 400 ms. The end size is then
	 * stored at the final coordinates.
	 */
	private void toStandardPosition(final String tag,final ImageItem end,final float targetX,final float targetY,final float endX,final float endY){
		if(!mHelper.isAnimRunning()){
			mHelper.toggleAnimState(true);
			ValueAnimator mValueAnimator = ValueAnimator.ofFloat(0.0f,1.0f);
			mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float progress = (Float) animation.getAnimatedValue();
					mCurrentView.setTranslationX(targetX + (endX - targetX) * progress);
					mCurrentView.setTranslationY(targetY + progress * (endY - targetY));
				}
			});
			mValueAnimator.addListener(new Animator.AnimatorListener(){

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mHelper.toggleAnimState(false);
					mHelper.updateImageItemByIndex(tag, new ImageItem(end.width, end.height, endX, endY));
					mCurrentView = null;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
			});
			mValueAnimator.setDuration(400);
			mValueAnimator.start();
		}
	}
	
	/**
	 * 定位大画面元素或小画面元素
	 * @param dividerX
	 * @param picInPicWidth
	 */
	private void locateView(int dividerX, int picInPicWidth) {
		// The drop is decided by x. With divider 800 and pip width 300, a pip card at x ≤ 500
		// stays a pip, one at 500 < x ≤ 650 snaps to x 500, and one further right becomes the main
		// picture. A side card at x ≤ 650 becomes a pip; otherwise it animates back to the column.
		String currentIndex = (String) mCurrentView.getTag();
		float currentX = mCurrentView.getTranslationX();
		float currentY = mCurrentView.getTranslationY();
		if (isInPic(currentIndex)) {
			float targetX = currentX;
			float targetY = currentY;
			if (currentX <= (dividerX - picInPicWidth)) {
				ImageItem end = new ImageItem(mCurrentView.getWidth(),mCurrentView.getHeight(),targetX,targetY);
				mHelper.updateImageItemByIndex(currentIndex, end);
				DRAG_STATE = false;
				// targetY still equals currentY here. A pip card outside the helper bounds is
				// clamped and animated back inside them.
				if(currentX < mHelper.getLeft() || targetY < mHelper.getTop() || targetY > mHelper.getBottom() - mCurrentView.getHeight()){
					if(currentX < mHelper.getLeft())
						currentX = mHelper.getLeft();
					if(currentY < mHelper.getTop())
						currentY = mHelper.getTop();
					else if(currentY > (mHelper.getBottom() - mCurrentView.getHeight()))
						currentY = mHelper.getBottom() - mCurrentView.getHeight();
					toStandardPosition(currentIndex, end, targetX, targetY, currentX, currentY);
				}else
					mCurrentView = null;
			} else if (currentX <= (dividerX - picInPicWidth / 2)) {
				if(currentY < mHelper.getTop())
					currentY = mHelper.getTop();
				else if(currentY > (mHelper.getBottom() - mHelper.getPicInPicHeight()))
					currentY = mHelper.getBottom() - mHelper.getPicInPicHeight();
				ImageItem end = new ImageItem(mCurrentView.getWidth(),mCurrentView.getHeight(),targetX,targetY);
				ImageItem toPic = new ImageItem(picInPicWidth,mHelper.getPicInPicHeight(),dividerX - picInPicWidth, currentY);
				mHelper.toStandardPosition(currentIndex, end, toPic, new MultiCameraTransitionHelper.IAnimEndListener(){

					@Override
					public void animEnd() {
						DRAG_STATE = false;
						mCurrentView = null;
					}
					
				});
			} else {
				mHelper.dragFromMainPic(mCurrentView, currentIndex, currentX, currentY, new MultiCameraTransitionHelper.IAnimEndListener(){

					@Override
					public void animEnd() {
						DRAG_STATE = false;
						((CameraCardView)mCurrentView).manageAudioAndMask(true);
						mCurrentView = null;
						reCalculateRightSizeHeight();
					}
					
				});
			}
		} else if (!isInPic(currentIndex)) {
			float targetX = currentX;
			float targetY = currentY;
			if (currentX <= (dividerX - picInPicWidth / 2)) {
				ImageItem end = new ImageItem(mCurrentView.getWidth(),mCurrentView.getHeight(),targetX,targetY);
				mHelper.updateImageItemByIndex(currentIndex, end);
				((CameraCardView)mCurrentView).hide(true);
				// Moves the tag from the side set to the pip set, then reports an analytics event
				// with the video id, the video title and the card title.
				mRightViewGroup.remove(currentIndex);
				mPicInPicViewGroup.add(currentIndex);
				DRAG_STATE = false;
				ChannelDetail detail = mHelper.getChannelDetail();
		  		UmengUtils.reportUmengEvent(context, "DRAG_VIDEO_TO_MIDDLE", UmengUtils.appendLabels(detail.videoid,detail.videoTitle,((CameraCardView)mCurrentView).getTitle()));
		  		
		  		// One card has left the column, so its needed height shrinks.
		  		reCalculateRightSizeHeight();
		  		
		  		boolean checkSide = false;
				if(!(currentX < mHelper.getLeft() || targetY < mHelper.getTop()
						|| targetY > mHelper.getBottom() - mCurrentView.getHeight())){
					// Inside bounds but overlapping the divider band, the card snaps to divider
					// minus pip width. Otherwise it stays where dropped and checkSide is set.
					if(currentX > (dividerX - picInPicWidth)){
						ImageItem toPic = new ImageItem(picInPicWidth,mHelper.getPicInPicHeight(), dividerX - picInPicWidth, currentY);
						mHelper.toStandardPosition(currentIndex, end, toPic, new MultiCameraTransitionHelper.IAnimEndListener(){

							@Override
							public void animEnd() {
								((CameraCardView)mCurrentView).manageAudioAndMask(false);
								mCurrentView = null;
							}
							
						});
					}else{
						((CameraCardView)mCurrentView).manageAudioAndMask(false);
						checkSide = true;
						mCurrentView = null;
					}
				}else{
					// Clamps x to at least left and at most divider minus pip width. y is clamped
					// to top, or to bottom minus pip height.
					targetX = currentX < mHelper.getLeft() ? mHelper.getLeft() : (currentX <= dividerX - picInPicWidth ? currentX : dividerX - picInPicWidth);
					targetY = currentY < mHelper.getTop() ? mHelper.getTop() : 
						(currentY > (mHelper.getBottom() - mCurrentView.getHeight()) ? (mHelper.getBottom() - mHelper.getPicInPicHeight()) : currentY);
					ImageItem toPic = new ImageItem(picInPicWidth,mHelper.getPicInPicHeight(), targetX, targetY);
					mHelper.toStandardPosition(currentIndex, end, toPic, new MultiCameraTransitionHelper.IAnimEndListener(){

						@Override
						public void animEnd() {
							((CameraCardView)mCurrentView).manageAudioAndMask(false);
							mCurrentView = null;
						}
						
					});
				}
				// Shifts the remaining side cards up, then shows tools for 2000 ms.
				mHelper.animUpSideViews(checkSide);
				mHelper.showTools(2000);
			} else {
				doReverse(currentX, currentY, false);
			}
		}
	}
	
	/**
	 * The column height is derived from the current side card count.
	 */
	private void reCalculateRightSizeHeight(){
		int newHeight = mHelper.getRightSideHeight(getRightSidePicSize());
		setSize(newHeight);
	}
	
	/**
	 * Applies the item's size and position to the dragged card, if there is one.
	 */
	public void resizeView(ImageItem item){
		if(mCurrentView != null){
			ViewGroup.LayoutParams NewParams =mCurrentView.getLayoutParams();
			NewParams.width = item.width;
			NewParams.height = item.height;
			mCurrentView.setLayoutParams(NewParams);
			mCurrentView.setTranslationX(item.x);
			mCurrentView.setTranslationY(item.y);
		}
	}
	
	private void changeChildOrder(View child, int order){
        int index = indexOfChild(child);
        if (index >= 0) {
        	// Moves the child within the parent's child array through reflective calls on
        	// ViewGroup, then points the child's parent field back at this view.
        	ReflectUtil.invoke(this, "removeFromArray", new Class[]{int.class}, new Object[]{index});
        	ReflectUtil.invoke(this, "addInArray", new Class[]{View.class,int.class}, new Object[]{child, order});
        	ReflectUtil.setValueByInflect(child, "mParent", this);
        	requestLayout();
        	invalidate();
        }
	}
	
	private void doViewDrag(float xx, float yy) {
		if(mCurrentView != null){
			// The card follows the finger: its drag-start translation plus the finger's
			// displacement since the touch began.
			float deltaX = mTransIndexX + xx - startX;
			float deltaY = mTransIndexY + yy - startY;
			Utils.Log("SYSOUT", "mTransIndexX:"+mTransIndexX+"_startx:"+startX+"___deltaX:"+xx);
			Utils.Log("SYSOUT", "mTransIndexY:"+mTransIndexY+"_starty:"+startY+"___deltaY:"+yy);
			mCurrentView.setTranslationX(deltaX);
			mCurrentView.setTranslationY(deltaY);
			int dividerX = mHelper.getDragDividerX();
			if(dividerX > 0){
				int picInPicWidth = mHelper.getPicInPicWidth();
				if(picInPicWidth > 0){
					float percent = 0f;
					int nearBy = mHelper.getStandardDistance();
					if(nearBy > 0){
						if(isInPic((String)mCurrentView.getTag())){
							if(deltaX > (dividerX - picInPicWidth)){
								// For example, with divider 800, pip width 300 and a standard
								// distance of 200, a card at x 600 gives |500 - 600| / 200 = 0.5.
								// The value is capped at 1.
								percent = Math.abs(dividerX - picInPicWidth - deltaX) * 1.0f / nearBy;
								if(percent >= 1.0f)
									percent = 1.0f;
								mHelper.resizeView(percent,mCurrentView);
							}
						}else{
							if(deltaX >= (dividerX - picInPicWidth)){
								percent = Math.abs(dividerX - picInPicWidth - deltaX) * 1.0f / nearBy;
								if(percent >= 1.0f)
									percent = 1.0f;
							}
							// A side card is resized on every move, with percent 0 left of the
							// threshold. A pip card is resized only to its right.
							mHelper.resizeView(percent,mCurrentView);
						}
						
					}
				}
			}
		}
	}
	
	/**
	 * Places each side card at its stored y plus the current offset.
	 */
	private void relayout(){
		int itemValue = 0;
		for(String mItem : mRightViewGroup){
			View target = findViewWithTag(mItem);
			itemValue = Integer.parseInt(mItem);
			target.setTranslationY(mHelper.getImageItem(itemValue).y + yMove);
		}
	}
	
	@Override
	public void computeScroll() {
		// While the scroller runs, it drives yMove. After a pull-back it finishes, and the
		// positions are committed once.
		if (mScroller.computeScrollOffset()) {
			yMove = mScroller.getCurrY();
			invalidate();
			relayout();
		}else if(mUseScrollerResult.get()){
			updateCoordinates();
			mUseScrollerResult.set(false);
		}
	}
	
	private void updateCoordinates(){
		for(String mItem : getRightSideViews()){
			View target = findViewWithTag(mItem);
			mHelper.updateImageItemByIndex(mItem, target.getTranslationY());
		}
	}
	
	/**
	 * Animates yMove from origin to targetY over 500 ms. The scroller's x is unused.
	 */
	private void animPullView(int origin,int targetY){
		mUseScrollerResult.set(true);
		mScroller.startScroll(0, origin, 0, targetY - origin, 500);
		invalidate();
	}

	/**
	 * Gesture
	 **/
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Acts only on edge gestures. A mostly horizontal leftward fling leaves full screen when
		// the helper allows it.
		if(FLING_MODE){
			if(Math.abs(velocityX) > Math.abs(velocityY)){
				if(velocityX < 0){
					if(mHelper != null && mHelper.canFling()){
						mHelper.reverseFromFullScreen(false);
					}
				}
			}
		}
		return false;
	}

	public void hideAll(int split1Flag, int splie2Flag) {
		((CameraCardView)findViewWithTag(""+split1Flag)).hideAll();
		((CameraCardView)findViewWithTag(""+splie2Flag)).hideAll();
	}

	/**
	 * Unless full screen, the main card is shown with padding; in full screen its overlays are
	 * hidden. Sound moves to the main card. The aside gets its audio and mask on only when it is
	 * not a pip.
	 */
	public void swapDisplayState(int split1Flag, int splie2Flag, boolean trans) {
		CameraCardView main = (CameraCardView) findViewWithTag(""+split1Flag);
		CameraCardView aside = (CameraCardView) findViewWithTag(""+splie2Flag);
		if(!mHelper.isFullScreen()){
			main.show();
			main.managePadding(true,false);
		}else{
			main.hideAll();
			main.managePadding(false,false);
		}
		aside.hide(trans);
		aside.managePadding(true,true);
		aside.manageSound(false);
		main.manageSound(true);
		aside.manageAudioAndMask(!isInPic(splie2Flag));
	}

	/**
	 * Turns the pip state on for each pip card; hideDes turns it off.
	 */
	public void showDes() {
		if((mPicInPicViewGroup != null)){
			for(String tag : mPicInPicViewGroup){
				((CameraCardView) findViewWithTag(tag)).manageStateInPIP(true);
			}
		}
	}

	public void hideDes() {
		if((mPicInPicViewGroup != null)){
			for(String tag : mPicInPicViewGroup){
				((CameraCardView) findViewWithTag(tag)).manageStateInPIP(false);
			}
		}
	}
	
	/**
	 * Empties both tag sets only. The child views and helpers remain.
	 */
	public void clear(){
		mRightViewGroup.clear();
		mPicInPicViewGroup.clear();
	}
	
	/**
	 * Swaps the target with the first child in the child array, optionally fading the moved child
	 * in over 300 ms. For example, with [A, B, C] and target C, the result is [C, B, A]. If the
	 * target is not found, the index becomes -1.
	 */
	public void relaodViewStack(int targetTag,boolean needAnimation){
		int i = 0;
		View currentView = getChildAt(0);
		View targetView = findViewWithTag(targetTag+"");
		for(i = 0;i < getChildCount();i++){
			View childView = getChildAt(i);
			if(((String)childView.getTag()).equalsIgnoreCase(""+targetTag)){
				break;
			}
		}
		if(i >= getChildCount())
			i = -1;
		if(targetView.getParent() != null)
			changeChildOrder(targetView,0);
		
		if(currentView.getParent() != null){
			if(needAnimation)
				currentView.setAlpha(0.0f);
			changeChildOrder(currentView,i);
			if(needAnimation){
				ObjectAnimator contain = ObjectAnimator.ofFloat(currentView, "alpha",0f,1f);
				contain.setDuration(300);
				contain.start();
			}
		}
	}
	
	/**
	 * Pip membership, exposed to cards through their connector interface.
	 */
	@Override
	public boolean isInPIPMode(String tag) {
		return mPicInPicViewGroup != null ? mPicInPicViewGroup.contains(tag) : false;
	}
}
