/*
 * Shows one category's items in a vertical RecyclerView under a collapsing, blurred header,
 * fetching pages of up to ten items and appending them as the user reaches the bottom. onCreate
 * wires the views, reads the CategorySimple from the intent and calls getData. The response
 * reaches setupData, which fades in the header picture and creates the adapter on the first page,
 * then appends to mContent on later pages. Scroll callbacks add up totalHeight to move the title,
 * the two blurring views and the mask, and call onLoadMore when the list rests on its last row.
 * mDataLoading and mDataLoadFinished gate paging, and mLastId is the cursor sent with each
 * request.
 */
package com.dravidor.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.BaseActivity;
import com.dravidor.R;
import com.dravidor.model.CategoryImp;
import com.dravidor.model.CategoryListModel;
import com.dravidor.net.CommonDataLoader;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.video.PlayActivity;
import com.dravidor.views.BlurringView;
import com.dravidor.views.CustomRecyclerView;
import com.dravidor.views.ParallaxListTopBarLayout;
import com.telmetor.bnf.OnHostClickListener;
import com.telmetor.bnf.dl.DLLayout;
import com.telmetor.bnf.dl.IPositionListener;
import com.telmetor.bnf.dl.IPositionManager;
import com.telmetor.bnf.model.CategorySimple;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.utils.AppUtil;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类列表页
 */
public class CategoryListActivity extends BaseActivity implements OnHostClickListener, IPositionManager
{
    public static final String CATEGORY="CATEGORY";
    /**
     * Page size sent as maxnum; a returned page smaller than this marks the end of the data.
     */
    private static final int MAX_NUM=10;
    private CustomRecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private PluginPackageManager mPluginManager;
    private CategoryAdapter mAdapter;
    private CategorySimple mCate;
    private BlurringView mBlurview, mBlurTop;
    private View mBlurMask;
    private ImageView mBg,mBgReal;
    private ImageView mHead,mHeadReal;
    private ParallaxListTopBarLayout mParallaxTop;
    /**
     * Null until a page with content arrives; adapter row i shows mContent.get(i-1) because row 0
     * is the blank head.
     */
    private List<Object> mContent;
    private boolean mDataLoadFinished = false;
    private boolean mDataLoading = false;
    /**
     * Paging cursor; while it is blank, getData sends no lastId, which is how the first page is
     * requested.
     */
    private String mLastId = "";
    /**
     * Highest adapter position bound so far; only positions above it count as a first bind, which
     * registers the plugin view and plays its entry animation.
     */
    private int mLastIndex = -1;
    private int mItemMargin = 0;
    private int mLastScrollY = 0;
    private int statusHeight = 0;
    private int topbarheight = 200;
    /**
     * Scroll distance from the top, built by summing every dy in onScrolled rather than read from
     * the layout.
     */
    private int totalHeight = 0;
    private int targetHeight;
    /**
     * While true, first-bind animations are staggered by position; the recycler's auto-animation
     * end callback turns it off.
     */
    private boolean autoAnim = true;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The status bar is translucent, so statusHeight is added to the list padding and to the
        // collapse threshold.
        AppUtil.setTranslucentStatus(this, true);
        setContentView(R.layout.layout_category_list);
        mPluginManager = PluginPackageManager.getmInstance(this);
        // mCate is used without a null check here and in getData and the adapter, so the intent
        // must carry CATEGORY.
        mCate=(CategorySimple) getIntent().getSerializableExtra(CATEGORY);
        mBg=(ImageView) findViewById(R.id.bg);
        mHead=(ImageView) findViewById(R.id.detail_header);
        mBgReal=(ImageView) findViewById(R.id.bg_real);
        mHeadReal=(ImageView) findViewById(R.id.detail_header_real);
        mBlurMask=findViewById(R.id.blur_mask);
        mRecyclerView = (CustomRecyclerView) findViewById(R.id.detail_list);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // yOffset is the total scroll; the block below runs only when it differs from the
                // last value handled.
                totalHeight += dy;
                int yOffset = totalHeight;
                if (yOffset != mLastScrollY) {
                    mLastScrollY = yOffset;
                    // Threshold is the scroll at which the header has shrunk to the top bar.
                    // Example: targetHeight 600, topbar 150, status 75 gives 375, so a scroll of
                    // 500 holds the title offset at 375.
                    if(yOffset>=targetHeight-topbarheight-statusHeight)
                    {
                        mParallaxTop.updateTitleOffset(targetHeight-topbarheight-statusHeight);
                    }
                    else
                    {
                        mParallaxTop.updateTitleOffset(yOffset);
                    }
                    // The bottom blur starts targetHeight down and rises with the scroll, clamped
                    // at 0: with targetHeight 600, a scroll of 500 leaves it at 100, and 700
                    // leaves it at 0.
                    int offset=targetHeight-yOffset;
                    mBlurview.setTranslationY(offset<0?0:offset);
                    mBlurview.invalidate();

                    // The top blur scrolls up with the content by the full offset.
                    mBlurTop.setTranslationY(-yOffset);
                    float alpha=0;
                    // Alpha ramps linearly up to the threshold, then stays at 1; with a threshold
                    // of 375, a scroll of 150 gives 0.4.
                    if(yOffset>targetHeight-topbarheight-statusHeight)
                    {
                        alpha=1;
                    }
                    else
                    {
                        alpha= yOffset *1f/(targetHeight-topbarheight-statusHeight);
                    }
                    mBlurTop.setAlpha(alpha);
                    mBlurTop.invalidate();

                    // The mask follows the top blur until the bottom blur reaches the top, then
                    // parks at -targetHeight; its alpha is the inverse, so it fades as the top
                    // blur appears.
                    mBlurMask.setTranslationY(offset<0?-targetHeight:-yOffset);
                    mBlurMask.setAlpha(1-alpha);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                // Loads more only after the first page has built the adapter, when paging is not
                // finished, scrolling has stopped and the last row is visible; onLoadMore also
                // skips if a request is still running.
                if (!mDataLoadFinished && mAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE
                        && mLayoutManager.findLastVisibleItemPosition()== mAdapter.getItemCount() - 1)
                {
                    onLoadMore();
                }
            }
        });

        // Both blurring views blur the same background layout, so each is invalidated whenever its
        // position or the background changes.
        mBlurview = (BlurringView) findViewById(R.id.blur_bg);
        View blur=findViewById(R.id.bg_layout);
        mBlurview.setBlurredView(blur);
        mBlurTop=(BlurringView) findViewById(R.id.blur_top);
        mBlurTop.setBlurredView(blur);
        mParallaxTop=(ParallaxListTopBarLayout) findViewById(R.id.parallax_topbar);
        statusHeight= SysUtil.getStatusHeight(this);

        topbarheight=getResources().getDimensionPixelOffset(R.dimen.actionbar_height);
        targetHeight=getResources().getDimensionPixelOffset(R.dimen.category_list_head_height);
        // Top padding keeps the first row below the top bar and status bar; the head spacer
        // subtracts the same amount, so content begins exactly at targetHeight.
        mRecyclerView.setPadding(0,topbarheight+statusHeight,0,0);
        // These heights are changed on the existing layout params before the first layout pass, so
        // they apply when the views are first laid out.
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) mParallaxTop.getLayoutParams();
        layoutParams.height=targetHeight;
        mParallaxTop.setTopbarHeight(topbarheight);
        mParallaxTop.updateTitle(mCate.modelName);
        // Matches the onScrolled formula at scroll 0, where offset equals targetHeight.
        mBlurview.setTranslationY(targetHeight);

        ViewGroup.LayoutParams params=mBlurTop.getLayoutParams();
        params.height=targetHeight;
        params=mBlurMask.getLayoutParams();
        params.height=targetHeight;

        // Once the recycler reports that its auto animation has ended, later first binds animate
        // with no delay.
        mRecyclerView.setITimerResetCallback(new CustomRecyclerView.IAutoAnimEndCallback() {
            @Override
            public void end() {
                if(mAdapter!=null&&autoAnim)
                {
                    autoAnim=false;
                }
            }
        });
        // Starting values match onScrolled at scroll 0: mask fully shown, top blur hidden.
        mBlurMask.setAlpha(1);
        mBlurTop.setAlpha(0);

        mItemMargin = getResources().getDimensionPixelOffset(R.dimen.scroll_item_margin);

        // First page request; the mDataLoading flag is set by the request's onStart callback.
        getData();
    }

    private void onLoadMore()
    {
        // Keeps a second page request from starting while one is in flight.
        if (mDataLoading) {
            return;
        }
        mDataLoading = true;

        getData();
    }

    /**
     * Category clicks from plugin views are ignored on this screen.
     */
    @Override public void onClickToList(CategorySimple category)
    {

    }

    @Override public void onClickToCharacter(com.telmetor.bnf.model.Character item)
    {
        Intent intent = new Intent(this, CharacterActivity.class);
        intent.putExtra("ACTOR", item);
        startActivity(intent);
    }

    @Override public void onClickToVideo(ChannelDetail item)
    {
        Intent intent = new Intent(this, PlayActivity.class);
        intent.putExtra("CHANNEL_ITEM", item);
        startActivity(intent);
    }

    @Override public void onClickToWap(String url, String name)
    {
        startActivity(new Intent(this,WapActivity.class).putExtra(WapActivity.WEB_URL, url).putExtra(WapActivity.WEB_TITLE, name));
    }

    /**
     * add, remove and listener do nothing, so this activity keeps no position listeners.
     */
    @Override public void add(IPositionListener positionListener)
    {

    }

    @Override public void remove(IPositionListener positionListener)
    {

    }

    @Override public void listener(int offset)
    {

    }

    /**
     * Row 0 is a blank spacer under the header; each following row shows one item of mContent
     * through a plugin layout.
     */
    class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private Context context;
        private static final int TYPE_HEAD = 0x1;
        private static final int TYPE_CONTENT = 0x2;

        public CategoryAdapter(Context context)
        {
            this.context = context;
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            RecyclerView.ViewHolder holder = null;
            switch (viewType)
            {
                case TYPE_HEAD:

                {

                    View convertView = LayoutInflater.from(context).inflate(R.layout.layout_item, parent, false);
                    holder = new BlankHeadHolder(convertView);

                }
                break;
                case TYPE_CONTENT:
                {
                    RelativeLayout parentView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_item, parent, false);
                    // Each content holder inflates a new plugin layout chosen by the category's
                    // modelCode and launchclass and places it inside the item root.
                    DLLayout convertView = mPluginManager.inflatePluginLayout(context, mCate.modelCode, mCate.launchclass, false);
                    parentView.addView(convertView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    holder = new VideoHolder(parentView, convertView);
                }
                break;
            }
            return holder;
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            if (holder != null)
            {
                if(holder instanceof VideoHolder)
                {
                    VideoHolder viewHolder = (VideoHolder) holder;
                    boolean isFirst = false;
                    // mLastIndex only grows, so a row rebound after scrolling back skips
                    // registration and animation.
                    if (position > mLastIndex)
                    {
                        isFirst = true;
                        mLastIndex = position;
                    }
                    // Stagger delay while autoAnim is on: row 1 gets 0 ms, row 3 gets 400 ms.
                    viewHolder.init(getData(position), isFirst,autoAnim?(position-1)*200:0);
                    // Only the last row gets the bottom margin; others are reset because holders
                    // are reused for different positions.
                    if (position == getItemCount() - 1)
                    {
                        viewHolder.setPadding(true);
                    } else
                    {
                        viewHolder.setPadding(false);
                    }
                }
                else if(holder instanceof BlankHeadHolder)
                {
                    BlankHeadHolder blankHeadHolder = (BlankHeadHolder) holder;
                    blankHeadHolder.init();
                }
            }
        }

        public Object getData(int position)
        {
            // Position 0 is the head and has no item; other positions shift down by one into
            // mContent.
            if (mContent == null || position < 0 ||position==0)
            {
                return null;
            }
            return mContent.get(position-1);
        }

        @Override public int getItemCount()
        {
            // Adds one row for the head; while mContent is null the list is empty, head included.
            return mContent == null ? 0 : mContent.size()+1;
        }

        @Override public int getItemViewType(int position)
        {
            return position==0?TYPE_HEAD:TYPE_CONTENT;
        }
    }

    /**
     * 空身高
     */
    class BlankHeadHolder extends RecyclerView.ViewHolder{
        private ViewGroup mRoot;

        public BlankHeadHolder(View itemView) {
            super(itemView);
            mRoot=(ViewGroup) itemView;
        }

        public void init()
        {
            View view=new View(CategoryListActivity.this);
            // Spacer height is the header height minus the list's top padding; with 600, 150 and
            // 75 that is 375 pixels.
            mRoot.addView(view,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getResources().getDimensionPixelOffset(R.dimen.category_list_head_height)-getPadding()));
        }
    }

    private int getPadding()
    {
        return topbarheight+statusHeight;
    }
    /**
     * 视频Holder
     */
    class VideoHolder extends RecyclerView.ViewHolder
    {
        private View mRoot;
        private DLLayout mView;

        public VideoHolder(View itemView, DLLayout view)
        {
            super(itemView);
            mRoot = itemView;
            mView = view;
        }

        /**
         * The listener and data are set on every bind because holders are recycled; registration
         * and the delayed animation happen only on a position's first bind.
         */
        public void init(Object data, boolean isFirst,int delay)
        {
            if (isFirst)
            {
                mView.registToManager(CategoryListActivity.this);
            }
            mView.setOnHostClickListener(CategoryListActivity.this);
            mView.fillData(data);
            if (isFirst)
            {
                mView.notifyAnim(delay);
            }

        }

        public void setPadding(boolean isLast)
        {
            // Padding is reset to 0 for non-last rows so a reused holder does not keep an old
            // bottom margin.
            mRoot.setPadding(0, 0, 0, isLast ? mItemMargin : 0);
        }
    }

    /**
     * Builds the request parameters from the category; lastId is added only after a page has
     * supplied a non-blank cursor.
     */
    public void getData()
    {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("method", "com.dravidor.app.model.data");
        paramMap.put("templateCode", mCate.templateType);
        paramMap.put("modelCode", mCate.modelCode);
        paramMap.put("relatedId", mCate.relatedId);

        if (StringUtils.isNotBlank(mLastId))
            paramMap.put("lastId", mLastId);
        paramMap.put("maxnum", MAX_NUM+"");

        GewaraJSONRequest<?> request = new GewaraJSONRequest<>(CategoryListModel.class, paramMap,
               new Response.Listener<CategoryListModel>()
               {

                   @Override public void onStart()
                   {
                       mDataLoading = true;
                   }

                   @Override public void onResponse(CategoryListModel model)
                   {
                       mDataLoading = false;
                       // Failed or unsuccessful responses only clear the loading flag, so a later
                       // idle scroll at the bottom retries the same page.
                       if (model != null && model.success())
                       {
                           setupData(model);
                       }
                   }

                   @Override public void onErrorResponse(VolleyError error)
                   {
                       mDataLoading = false;
                   }
               });
        CommonDataLoader.getInstance(this).startHttpLoader(request);
    }

    public void setupData(CategoryListModel model)
    {
        // A response without data ends paging; no adapter is created in this case.
        if (model.data == null)
        {
            mDataLoadFinished = true;
            return;
        }

        List<Object> content = null;
        for (CategoryImp imp : model.data)
        {

            // The modelHead entry carries the header picture, used only for the first page while
            // the adapter is still null.
            if ("modelHead".equalsIgnoreCase(imp.modelCode))
            {
                if(mAdapter==null)
                {
                    CommonDataLoader.getInstance(this).startImageRequestWithoutSize(imp.headPic.picurl,new BitmapListener() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            mBgReal.setImageBitmap(bitmap);
                            mHeadReal.setImageBitmap(bitmap);
                            // Crossfade: the loaded bitmap goes into the real image views, then
                            // the placeholders fade from 1 to 0 over 500 ms and are removed; the
                            // blur is redrawn each frame so it follows the change.
                            ValueAnimator animator=ValueAnimator.ofFloat(1,0);
                            animator.setDuration(500);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float alpha=(Float)animation.getAnimatedValue();
                                    mBg.setAlpha(alpha);
                                    mHead.setAlpha(alpha);
                                    mBlurview.invalidate();
                                }
                            });

                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mBg.setVisibility(View.GONE);
                                    mHead.setVisibility(View.GONE);
                                }
                            });
                            animator.start();
                        }
                    });
                }
            } else
            {
                // Other entries supply the page and cursor; if several appear, the last one wins.
                // A page of 7 items, fewer than MAX_NUM, marks paging finished.
                content = imp.dataDetail;
                mLastId = imp.lastid;
                if (content.size() < MAX_NUM)
                {
                    mDataLoadFinished = true;
                }
            }
        }

        // The first page creates the adapter even without content; later pages append and refresh
        // the whole list.
        if (mAdapter == null)
        {
            if (content != null)
            {
                mContent = content;
            }
            mAdapter = new CategoryAdapter(this);
            mRecyclerView.setAdapter(mAdapter);
        } else
        {
            if (mContent == null)
            {
                // mContent is still null here when the first page brought no content.
                mContent = new ArrayList<Object>();
            }
            if (content != null)
            {
                mContent.addAll(content);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
