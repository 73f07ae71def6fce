/*
 * Blank channel row shown before channels load: sizes its image area exactly like ChannelHolder
 * and lets the adapter hide the divider on the last row.
 */
package com.dravidor.channel;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dravidor.R;
import com.dravidor.model.ChannelItem;
import com.telmetor.bnf.utils.SysUtil;

public class PlaceHolder extends BaseViewHolder {
    private View mImg;
    private View mDivider;

    public PlaceHolder(Context context, View root, IItemClickListener iItemClickListener) {
        super(context, root, iItemClickListener);
        mImg = root.findViewById(R.id.placeholder_pic);
        mDivider = root.findViewById(R.id.placeholder_divider);
    }

    @Override
    public void init(ChannelItem item) {
        // Two fifths of screen width, then 16:9; for 1080 pixels that is 432 by 243.
        int width = SysUtil.getScreenWidth(mContext) * 2 / 5;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImg.getLayoutParams();
        params.width = width;
        params.height = (int) (width * 9.f / 16);
        mImg.setLayoutParams(params);
    }

    public void manageVisible(boolean isVisible) {
        // INVISIBLE keeps the divider's space.
        mDivider.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
}
