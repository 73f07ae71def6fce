/*
 * Gives the header's blank view the same size as the real header image, so the header row keeps
 * its height when loaded channels replace the placeholders.
 */
package com.dravidor.channel;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravidor.R;
import com.dravidor.model.ChannelItem;
import com.telmetor.bnf.utils.SysUtil;

public class HeaderPlaceHolder extends BaseViewHolder {
    private View mImg;

    public HeaderPlaceHolder(Context context, View root, IItemClickListener iItemClickListener) {
        super(context, root, iItemClickListener);
        mImg = root.findViewById(R.id.header_blank);
    }

    @Override
    public void init(ChannelItem item) {
        int width = SysUtil.getScreenWidth(mContext);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImg.getLayoutParams();
        params.width = width;
        // Same formula as HeaderHolder: 1080 wide gives 935 high.
        params.height = (int) (width * 1.f / 1.154);
        mImg.setLayoutParams(params);
    }
}
