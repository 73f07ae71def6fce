/*
 * Top bar for the picture list, with a back icon and a white title. The back icon sits in a bar
 * band just below the status bar. The title is laid out in a band of the same height at the bottom
 * of this view. As the caller passes a scroll amount, updateTitleTranslation slides the title up
 * and to the right until it rests beside the back icon. updateTitle sets the text and makes the
 * back icon finish the hosting Activity.
 */
package com.dravidor.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravidor.R;
import com.telmetor.bnf.utils.SysUtil;

/**
 * 图片列表页TitleBar
 *
 */
public class ParallaxListTopBarLayout extends ViewGroup{
	//标题
	private TextView mTitle;
	/**
	 * Replaced in the constructor by the widget_margin dimension. It is used as the gap on both
	 * sides of the back icon and at the title's right edge.
	 */
	private int space = 40;
	private int mTitleOffsetX = 0;
	private int mTitleOffsetY = 0;
	/**
	 * Left edge the title reaches when fully scrolled: the gap, then the back icon width, then the
	 * gap again. It is set in onMeasure.
	 */
	private int MAX_OFFSET_X = 0;
	//返回按钮
	private ImageView mBack;
	private int mTopbarHeight = 0;
	private int statusBarHeight = 0;
	private int offsety = 0;
	private Context context;
	
	public ParallaxListTopBarLayout(Context context) {
        this(context, null);
    }

    public ParallaxListTopBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallaxListTopBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        space = getResources().getDimensionPixelOffset(R.dimen.widget_margin);
        mTopbarHeight = getResources().getDimensionPixelOffset(R.dimen.actionbar_height);
        mTitleOffsetX = getResources().getDimensionPixelOffset(R.dimen.widget_margin);
        statusBarHeight = SysUtil.getStatusHeight(context);
        setupData();
    }
    
    private void setupData(){
    	mBack = new ImageView(context);
		mBack.setScaleType(ImageView.ScaleType.CENTER);
		mBack.setImageResource(R.drawable.icon_new_back);
		addView(mBack);
		mTitle = new TextView(context);
		mTitle.setTextSize(20);
		mTitle.setTextColor(0xFFFFFFFF);
		addView(mTitle);
    }
    
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The back icon takes its image's own size.
		mBack.measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
		int backWidth = mBack.getMeasuredWidth();
		int w = getMeasuredWidth();
		MAX_OFFSET_X = space+backWidth+space ;
		// Example: width 1080, gap 32 and back icon 96 give MAX_OFFSET_X 160 and a title width of
		// 888.
		int titleWidth = w - MAX_OFFSET_X-space;
		mTitle.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Centres the back icon in the top bar band below the status bar.
		int backTop = statusBarHeight+(mTopbarHeight-mBack.getMeasuredHeight())/2;
		mBack.layout(space+l, backTop+t, space+l+mBack.getMeasuredWidth(), backTop+t+mBack.getMeasuredHeight());
		
		// Centres the title within the last mTopbarHeight pixels of this view.
		mTitleOffsetY =getHeight()-mTopbarHeight+ (mTopbarHeight-mTitle.getHeight())/2;
		mTitle.layout(mTitleOffsetX+l,mTitleOffsetY+t-offsety, mTitleOffsetX+l+mTitle.getMeasuredWidth(), mTitleOffsetY+t+mTitle.getMeasuredHeight()-offsety);
	}

	public void updateTitleOffset(int i){
    	
    	updateTitleTranslation(i);
    	
	}
	
	public void updateTitleTranslation(int i){
		
		//参考高度为控件高度-topbar高度-状态栏高度
		float offset = (i)*1.0f*(MAX_OFFSET_X-mTitleOffsetX)/(getHeight()-mTopbarHeight-statusBarHeight);
	    mTitle.setTranslationX((int)offset);
	    mTitle.setTranslationY(-i);
	}
    
	/**
	 * 设置topbar高度
	 */
	public void setTopbarHeight(int topbarHeight) {
		// This changes both the band used in onLayout and the reference height used for the title
		// translation.
		this.mTopbarHeight = topbarHeight;
		requestLayout();
	}
    
    public void updateTitle(String title){
    	mTitle.setText(title);
    	// The back listener is set on every title update. The cast requires the constructing
    	// context to be an Activity.
    	mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity)context).finish();
				
			}
		});
    }
}
