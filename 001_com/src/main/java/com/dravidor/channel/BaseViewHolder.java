/*
 * Common base for the channel list's row holders: keeps the context, row view and click listener
 * that subclasses use when the adapter calls init to bind an item.
 */
package com.dravidor.channel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dravidor.model.ChannelItem;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    protected Context mContext;
    protected View mRoot;
    protected IItemClickListener iItemClickListener;

    public BaseViewHolder(Context context, View root, IItemClickListener iItemClickListener) {
        super(root);
        mContext = context;
        mRoot = root;
        this.iItemClickListener = iItemClickListener;
    }

    public abstract void init(ChannelItem item);
}
