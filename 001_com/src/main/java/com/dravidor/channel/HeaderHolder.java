/*
 * Sizes the list's header image to fill the screen width, with height derived from a fixed
 * width-to-height ratio; the bound item's fields are not read.
 */
package com.dravidor.channel;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravidor.R;
import com.dravidor.model.ChannelItem;
import com.telmetor.bnf.utils.SysUtil;

public class HeaderHolder extends BaseViewHolder {
    private ImageView mImg;

    public HeaderHolder(Context context, View root, IItemClickListener iItemClickListener) {
        super(context, root, iItemClickListener);
        mImg = (ImageView) root.findViewById(R.id.header_pic);
    }

    @Override
    public void init(ChannelItem item) {
        int width = SysUtil.getScreenWidth(mContext);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImg.getLayoutParams();
        params.width = width;
        // Height is width divided by 1.154, truncated: a 1080-pixel screen gives 935.
        params.height = (int) (width * 1.f / 1.154);
        mImg.setLayoutParams(params);
    }
}
