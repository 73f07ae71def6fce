/*
 * Pop-up panel listing goods entries: fill rebuilds one row per map entry with its image, name and
 * type, and sets a title with the count. After each layout pass a listener caps the panel at four
 * fifths of the screen height, and a tap on the panel itself hides it.
 */
package com.dravidor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.model.GoodsItem;
import com.dravidor.net.CommonDataLoader;
import com.telmetor.bnf.utils.SysUtil;

import java.util.Iterator;
import java.util.Map;

public class FavorCart extends LinearLayout {
    private View mRoot;
    private LinearLayout mContent;
    private TextView mTitle;
    private Context mContext;
    private ScrollView mScroll;
    /**
     * Height cap in pixels, set once in init from the screen height; on a 1920-pixel screen it is
     * 1920 * 4 / 5 = 1536.
     */
    private int MAX_HEIGHT = 0;

    public FavorCart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public FavorCart(Context context) {
        this(context, null);
    }

    public FavorCart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        mRoot = LayoutInflater.from(mContext).inflate(R.layout.layout_favorcart, this);
        mTitle = (TextView) mRoot.findViewById(R.id.cart_title);
        mScroll = (ScrollView) mRoot.findViewById(R.id.cart_scroll);
        mContent = (LinearLayout) mRoot.findViewById(R.id.cart_list);

        // at most 4/5 of the screen height
        MAX_HEIGHT = SysUtil.getAbsoluteScreenHeight(mContext) * 4 / 5;

        // Runs after every layout pass; when the panel grows taller than MAX_HEIGHT, its layout
        // height is pinned to MAX_HEIGHT and the new params trigger another layout.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getHeight() > MAX_HEIGHT) {
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    lp.height = MAX_HEIGHT;
                    setLayoutParams(lp);
                }
            }
        });

        // A tap that reaches the panel sets it to GONE; it stays attached, so callers can show it
        // again later.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    /**
     * Replaces the rows of earlier calls with one row per entry; the title counts them. Returns
     * false for a null or empty iterator.
     */
    public boolean fill(Iterator<Map.Entry<String, GoodsItem>> iter) {
        boolean hasContent = false;
        // Old rows are cleared first, so a null or empty iterator leaves an empty list while the
        // title from the previous fill stays.
        mContent.removeAllViews();
        if (iter != null) {
            int count = 0;
            while (iter.hasNext()) {
                Map.Entry<String, GoodsItem> item = iter.next();
                GoodsItem g = item.getValue();
                // Inflated without a parent, so the root layout params from the row XML are not
                // applied; addView gives the row the container's default params.
                View v = LayoutInflater.from(mContext).inflate(R.layout.item_cart, null);
                ImageView mLogo = (ImageView) v.findViewById(R.id.cart_logo);
                TextView mDescription = (TextView) v.findViewById(R.id.cart_des);
                View mDivider = v.findViewById(R.id.cart_divider);
                TextView mAction = (TextView) v.findViewById(R.id.cart_operator);

                mContent.addView(v);
                // Only the first row hides its divider, so dividers appear between rows and never
                // above the list.
                if (count == 0) {
                    mDivider.setVisibility(GONE);
                } else {
                    mDivider.setVisibility(VISIBLE);
                }

                v.setTag(g._id);
                CommonDataLoader.getInstance(getContext()).startImageLoaderWithDefaultImg(mLogo, g.picturl);
                mDescription.setText(g.name);
                mAction.setText(g.goodstype);
                mAction.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                count++;
            }
            if (count > 0) {
                // The count goes in parentheses after the title text; three entries give a title
                // ending in (3).
                mTitle.setText("您的欲望清单 (" + count + ")");
                hasContent = true;
            }
        }
        return hasContent;
    }
}
