/*
 * Base for interactive cards: holds a timeline piece and channel detail, reports a chosen option
 * to the server, and animates a collapsible group of views. A host calls init, then setupSender,
 * which stores the sender and runs doNext; doNext, clearData, updateCountDown and the
 * three-argument report do nothing here and are left for subclasses to override. The four-argument
 * report clears data, records the selection in DataManager, sends the request, and on success
 * passes the result to the three-argument report and optionally to the sender. The collapse
 * animation reads mCollapse, mContentHeight and mMinHeight, which stay null or 0 unless a subclass
 * sets them.
 */
package com.dravidor.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.R;
import com.dravidor.control.CardsController;
import com.dravidor.control.DataManager;
import com.dravidor.model.GoodsItem;
import com.dravidor.model.OptionItem;
import com.dravidor.model.ReportResultModel;
import com.dravidor.model.TimeLinePiece;
import com.dravidor.net.CommonDataLoader;
import com.dravidor.net.GewaraJSONRequest;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseCardNew extends LinearLayout implements CardsController.IDataSyncHelper {

    /**
     * Used for both the height phase and the alpha phase, so a full expand or collapse takes 400
     * ms.
     */
    private static final int DURATION = 200;

    /**
     * Callback through which a card reaches its host; in this class only postResult and close are
     * called.
     */
    public interface IDataSyncSender {
        void startSync(String id, boolean isReal);

        void postResult(String rid, List<OptionItem> ops, String cancelOpId, String currentOpId);

        void onAddRewardGoods(List<GoodsItem> list);

        void close();
    }

    /**
     * Null until setupSender and again after removeSender, so every use is guarded by a null
     * check.
     */
    protected IDataSyncSender iSender;

    protected TimeLinePiece mData;
    protected ChannelDetail mChannelDetail;

    protected ImageView mCollapse;

    /**
     * Start and end heights of the group animation; with both at 0 the group animates between zero
     * heights.
     */
    protected int mContentHeight = 0;
    protected int mMinHeight = 0;

    public BaseCardNew(Context c) {
        this(c, null);
    }

    public BaseCardNew(Context c, AttributeSet as) {
        this(c, as, 0);
    }

    public BaseCardNew(Context c, AttributeSet as, int defStyle) {
        super(c, as, defStyle);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止点击空白区域
            }
        });
    }

    public void init(TimeLinePiece data, ChannelDetail cd) {
        this.mData = data;
        this.mChannelDetail = cd;
    }

    public void updateCountDown(String ctime) {

    }

    /**
     * The sender is stored before doNext runs, so an overriding doNext can already use it.
     */
    public void setupSender(IDataSyncSender sender) {
        this.iSender = sender;
        doNext();
    }

    public void doNext() {

    }

    public void close() {
        if (iSender != null) {
            iSender.close();
        }
    }

    @Override
    public void removeSender() {
        iSender = null;
    }

    public abstract String getType();

    public void clearData() {

    }

    public void report(String optionId, String resultInfo, List<GoodsItem> goodsItems) {

    }

    /**
     * When optionId equals cancelId ignoring case, only cancelOpId is sent; for example optionId
     * "a" with cancelId "A" sends cancelOpId=A and no optionId.
     */
    public void report(final String rid, final String optionId, final String cancelId, final boolean reportResult) {
        clearData();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("rid", rid);
        if (StringUtils.isNotBlank(cancelId)) {
            params.put("cancelOpId", cancelId);
        }
        if (StringUtils.isNotBlank(optionId)) {
            if (!optionId.equalsIgnoreCase(cancelId)) {
                params.put("optionId", optionId);
            }
        }

        params.put("type", getType());

        // The selection is stored locally before the request and even if optionId was left out of
        // the params; the empty error callback means a failed request does not undo it.
        DataManager.getInstance(getContext()).updateSelectedOptionId(rid, optionId);

        params.put("method", "com.dravidor.video.interact.reportData");
        GewaraJSONRequest<ReportResultModel> req = new GewaraJSONRequest<ReportResultModel>(ReportResultModel.class, params, new Response.Listener<ReportResultModel>() {
            @Override
            public void onResponse(ReportResultModel data) {
                if (data != null && data.success()) {
                    // Runs the three-argument overload, which is empty here unless a subclass
                    // overrides it.
                    BaseCardNew.this.report(optionId, data.getMessage(), data.getGoodsList());
                    // Options reach the host only when the caller asked for it with reportResult
                    // and a sender is still attached.
                    if (reportResult && iSender != null) {
                        iSender.postResult(rid, data.getOptions(), cancelId, optionId);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onStart() {
            }
        });
        CommonDataLoader.getInstance(getContext()).startCacheLoader("", req, true);
    }

    public String appendPercentStr(int percent) {
        return percent + "%";
    }

    /**
     * isCollapse true shows the up arrow and shrinks the group; false shows the down arrow and
     * expands it.
     */
    protected void swithWindow(boolean isCollapse, View mGroup) {
        if (!isCollapse) {
            mCollapse.setImageResource(R.drawable.icon_arrowdown);
        } else {
            mCollapse.setImageResource(R.drawable.icon_arrowup);
        }
        animGroup(!isCollapse, mGroup);
    }

    /**
     * Expanding grows the height first and then fades in; collapsing fades out first and then
     * shrinks. mGroup must use LinearLayout.LayoutParams or the cast in the update listener fails.
     */
    protected void animGroup(final boolean animDown, final View mGroup) {
        ValueAnimator height = ValueAnimator.ofFloat(animDown ? mMinHeight : mContentHeight, animDown ? mContentHeight : mMinHeight);
        height.setDuration(DURATION);
        height.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (Float) animation.getAnimatedValue();
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mGroup.getLayoutParams();
                param.height = (int) currentValue;
                mGroup.setLayoutParams(param);
            }

        });
        height.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator anim) {
                if (animDown) {
                    // Alpha is set to 0 before the group is shown so it does not appear fully
                    // opaque while its height grows.
                    mGroup.setAlpha(0);
                    mGroup.setVisibility(VISIBLE);
                }
            }

            public void onAnimationEnd(Animator anim) {
                if (!animDown) {
                    // Made INVISIBLE rather than GONE, so the group still takes up mMinHeight
                    // after collapsing.
                    mGroup.setVisibility(INVISIBLE);
                }
            }
        });
        AnimatorSet mAnimSet = new AnimatorSet();
        Animator alpha = ObjectAnimator.ofFloat(mGroup, "alpha", animDown ? 0 : 1, animDown ? 1 : 0);
        alpha.setDuration(DURATION);
        if (animDown) {
            mAnimSet.playSequentially(height, alpha);
        } else {
            mAnimSet.playSequentially(alpha, height);
        }
        mAnimSet.start();
    }

    /**
     * Trims the largest count so the total comes back to 100; for example {A:60, B:50} totals 110,
     * so A becomes 50. Ties keep the entry met first in HashMap order, and a map totalling 100 or
     * less, including an empty one, is left as is.
     */
    public void reSortData(HashMap<String, Integer> resultMap) {
        int total = 0;
        String rightOption = "";
        int maxValue = 0;
        // 多选投票会出现大于100%的情况
        for (Map.Entry<String, Integer> item : resultMap.entrySet()) {
            total += item.getValue();
            if (item.getValue() > maxValue) {
                maxValue = item.getValue();
                rightOption = item.getKey();
            }
        }

        if (total > 100) {
            // Changes the caller's map in place.
            resultMap.put(rightOption, resultMap.get(rightOption) + 100 - total);
        }
    }

    protected static final String TYPE_PIC = "PIC";
    protected static final String TYPE_QA = "QA";
    protected static final String TYPE_PK = "PK";
    protected static final String TYPE_VOTE = "VOTE";
}
