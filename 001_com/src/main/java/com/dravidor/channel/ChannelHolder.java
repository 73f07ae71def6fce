/*
 * Binds one loaded channel to its row: sizes the picture, starts its image load, fills title and
 * description, and forwards taps on the row to the listener given by the adapter.
 */
package com.dravidor.channel;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.model.ChannelItem;
import com.dravidor.net.CommonDataLoader;
import com.telmetor.bnf.utils.SysUtil;
import com.makeramen.roundedimageview.RoundedImageView;

public class ChannelHolder extends BaseViewHolder {
    private View mLayout;
    private RoundedImageView mImg;
    private TextView mTitle;
    private TextView mDesc;
    private View mDivider;

    public ChannelHolder(Context context, View root, IItemClickListener iItemClickListener) {
        super(context, root, iItemClickListener);
        mLayout = root.findViewById(R.id.item_root);
        mImg = (RoundedImageView) root.findViewById(R.id.item_pic);
        mTitle = (TextView) root.findViewById(R.id.item_title);
        mDesc = (TextView) root.findViewById(R.id.item_desc);
        mDivider = root.findViewById(R.id.item_divider);
    }

    @Override
    public void init(final ChannelItem item) {
        // Integer math: a 1080-pixel screen gives a 432-pixel width and a 243-pixel height (432 *
        // 9 / 16 = 243).
        int width = SysUtil.getScreenWidth(mContext) * 2 / 5;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImg.getLayoutParams();
        params.width = width;
        params.height = (int) (width * 9.f / 16);
        mImg.setLayoutParams(params);
        CommonDataLoader.getInstance(mContext).startImageLoader(mImg, item.picinfo.picurl, 400, 400);
        mTitle.setText(item.showName);
        mDesc.setText(item.showDesc);
        // A new listener is set on each bind so a recycled row reports its current item, not the
        // one it showed before.
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iItemClickListener != null) iItemClickListener.toChannel(item);
            }
        });
    }

    public void manageVisible(boolean isVisible) {
        // INVISIBLE rather than GONE keeps the row height the same whether or not its divider
        // shows.
        mDivider.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
}
