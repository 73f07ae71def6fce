/*
 * Shows a single picture card whose size is fixed from the screen width, loading the picture URL
 * found in the timeline piece. Its close button goes through close(), which forwards to the sender
 * when one is attached, and syncData ignores updates.
 */
package com.dravidor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravidor.R;
import com.dravidor.model.OptionResultModel;
import com.dravidor.model.TimeLinePiece;
import com.dravidor.net.CommonDataLoader;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.utils.SysUtil;
import com.makeramen.roundedimageview.RoundedImageView;

public class CardPicNew extends BaseCardNew {

    private RoundedImageView mImg;

    private int margin = 0;

    private int marginBottom = 0;

    public CardPicNew(Context c) {
        this(c, null);
    }

    public CardPicNew(Context c, AttributeSet as) {
        this(c, as, 0);
    }

    public CardPicNew(Context c, AttributeSet as, int defStyle) {
        super(c, as, defStyle);

        // Three fifths of the screen width at an 800:180 ratio; a 1080-pixel screen gives 648 by
        // 145, because the integer division drops the remainder.
        int mWidth = SysUtil.getScreenWidth(c) * 3 / 5;
        int mHeight = mWidth * 180 / 800;

        View mRoot = LayoutInflater.from(getContext()).inflate(R.layout.layout_card_pic, null);
        addView(mRoot, new ViewGroup.LayoutParams(mWidth, mHeight));

        mImg = (RoundedImageView) findViewById(R.id.card_pic_img);

        findViewById(R.id.card_pic_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Added below the picture in onMeasure as spacing.
        marginBottom = getResources().getDimensionPixelOffset(R.dimen.card_margin_space);
    }

    @Override
    public void init(TimeLinePiece data, ChannelDetail cd) {
        super.init(data, cd);

        // Needs data.detail.pic to be present; the image loader shows its default image while
        // loading.
        String url = data.detail.pic.picurl;
        CommonDataLoader.getInstance(getContext()).startImageLoaderWithDefaultImg(mImg, url);
    }

    @Override
    public void syncData(OptionResultModel data) {
    }

    public void test() {
        mImg.setImageResource(R.drawable.default_head);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Sized from the picture's measured size after super.onMeasure, plus the bottom spacing,
        // so the card wraps the image.
        int mHeight = mImg.getMeasuredHeight() + marginBottom;
        int mWidth = mImg.getMeasuredWidth();

        measureChild(getChildAt(0), MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public String getType() {
        return TYPE_PIC;
    }
}
