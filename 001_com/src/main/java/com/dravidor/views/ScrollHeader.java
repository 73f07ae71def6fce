/*
 * Inflates a header whose title and play icon start fully transparent until startAnimIn fades,
 * spins, scales and slides them in over 500 ms. When Constant.DEBUG is set, the logout view clears
 * user data with a toast and the server view opens a server-switch dialog. Otherwise both views
 * are hidden.
 */
package com.dravidor.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.utils.ServerSwitchUtil;
import com.dravidor.utils.UserUtil;
import com.telmetor.bnf.utils.Constant;
import com.telmetor.bnf.utils.Utils;

public class ScrollHeader extends FrameLayout {
    private TextView mTitle;
    private View mPlayIcon;
    private View mServerSwitcher;
    private View mLogout;
    private Context context;
    public ScrollHeader(Context context) {
        this(context, null);
    }

    public ScrollHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.item_header, this);
        mTitle = (TextView) findViewById(R.id.header_title);
        mPlayIcon = findViewById(R.id.header_play);
        mServerSwitcher = findViewById(R.id.server);
        mLogout = findViewById(R.id.logout);
        // Both start invisible so that startAnimIn reveals them from nothing.
        mPlayIcon.setAlpha(0f);
        mTitle.setAlpha(0f);
        if(Constant.DEBUG){
            mLogout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserUtil.clearData(context);
                    Utils.showToast(context, "数据已清空!");
                }
            });
            mServerSwitcher.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServerSwitchUtil.getmInstance(context).showSingleBtnDialog();
                }
            });
        }else{
            mServerSwitcher.setVisibility(GONE);
            mLogout.setVisibility(GONE);
        }
    }

    public void fillData(String title) {
        mTitle.setText(title);
    }

    public void startAnimIn() {
        // Width is read once at the start; before the first layout it is 0, and the title then
        // fades in without sliding.
        int offsetx = mTitle.getWidth();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float weight = (float) animation.getAnimatedValue();
                mPlayIcon.setAlpha(weight);
                // The weight runs from 0 to 1, so the icon turns a full circle while it grows and
                // fades in; at 0.5 it is half scale, half opaque and rotated 180.
                mPlayIcon.setRotation((int) (360 * weight));
                mPlayIcon.setScaleX(weight);
                mPlayIcon.setScaleY(weight);
                mTitle.setAlpha(weight);
                // The title slides from half its width to the right back to 0; a 200 px title
                // starts 100 px right and is 50 px right at weight 0.5.
                mTitle.setTranslationX(offsetx / 2.0f * (1 - weight));
            }
        });
        valueAnimator.start();
    }
}
