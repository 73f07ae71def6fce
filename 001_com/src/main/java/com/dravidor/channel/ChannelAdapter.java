/*
 * Feeds the channel list from a shared list of ChannelItem rows, mapping each item's type to one
 * of four row kinds: header, header placeholder, channel and channel placeholder. getItemViewType
 * picks the kind, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * calls that holder's init with the item at the position. The list reference is stored, not
 * copied, so a caller that changes it must notify the adapter.
 */
package com.dravidor.channel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravidor.R;
import com.dravidor.model.ChannelItem;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Public and held by reference; positions index straight into it.
     */
    public List<ChannelItem> data;

    private Context mContext;
    /**
     * Passed to every holder; may be null, as with the placeholder list built before channels
     * load.
     */
    private IItemClickListener iItemClickListener;

    /**
     * Adapter-side view types, separate from ChannelItem's type constants; TYPE_NULL marks a
     * position with no item or an unmatched item type.
     */
    private static final int TYPE_NULL = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_PLACEHOLDER = 3;
    private static final int TYPE_HEADER_PLACEHOLDER = 4;

    public ChannelAdapter(Context context, List<ChannelItem> data, IItemClickListener iItemClickListener) {
        this.data = data;
        this.mContext = context;
        this.iItemClickListener = iItemClickListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_HEADER:
                view = LayoutInflater.from(mContext).inflate(R.layout.holder_header, parent, false);
                holder = new HeaderHolder(mContext, view, iItemClickListener);
                break;
            case TYPE_HEADER_PLACEHOLDER:
                view = LayoutInflater.from(mContext).inflate(R.layout.holder_header_blank, parent, false);
                holder = new HeaderPlaceHolder(mContext, view, iItemClickListener);
                break;
            case TYPE_ITEM:
                view = LayoutInflater.from(mContext).inflate(R.layout.holder_channel, parent, false);
                holder = new ChannelHolder(mContext, view, iItemClickListener);
                break;
            case TYPE_PLACEHOLDER:
                view = LayoutInflater.from(mContext).inflate(R.layout.holder_blank, parent, false);
                holder = new PlaceHolder(mContext, view, iItemClickListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder != null) {
            // Re-derives the type from the position, so the casts below match the holder class
            // created for that same type while the data is unchanged.
            switch (getItemViewType(position)) {
                case TYPE_HEADER:
                    holder.init(getChannel(position));
                    break;
                case TYPE_HEADER_PLACEHOLDER:
                    holder.init(getChannel(position));
                    break;
                case TYPE_ITEM:
                    holder.init(getChannel(position));
                    // Only the final row hides its divider: with four items, position 3 equals
                    // getItemCount() - 1.
                    if (position == getItemCount() - 1) {
                        ((ChannelHolder)holder).manageVisible(false);
                    } else {
                        ((ChannelHolder)holder).manageVisible(true);
                    }
                    break;
                case TYPE_PLACEHOLDER:
                    holder.init(getChannel(position));
                    // Same last-row rule for placeholder rows.
                    if (position == getItemCount() - 1) {
                        ((PlaceHolder)holder).manageVisible(false);
                    } else {
                        ((PlaceHolder)holder).manageVisible(true);
                    }
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_NULL;
        // Out-of-range positions yield null here, so they fall through to TYPE_NULL.
        ChannelItem item = getChannel(position);
        if (item != null) {
            // item types: 1 header, 2 header placeholder, 3 channel, 4 channel placeholder
            switch (item.type) {
                case ChannelItem.TYPE_HEADER:
                    type = TYPE_HEADER;
                    break;
                case ChannelItem.TYPE_HEADER_PLACEHOLDER:
                    type = TYPE_HEADER_PLACEHOLDER;
                    break;
                case ChannelItem.TYPE_CHANNEL:
                    type = TYPE_ITEM;
                    break;
                case ChannelItem.TYPE_CHANNEL_PLACEHOLDER:
                    type = TYPE_PLACEHOLDER;
                    break;
            }
        }
        return type;
    }

    private ChannelItem getChannel(int pos) {
        // The bounds check keeps data.get from throwing, and also covers a null list, since
        // getItemCount then returns 0.
        if (pos < 0 || pos >= getItemCount()) {
            return null;
        } else {
            return data.get(pos);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; otherwise the count is simply the list size.
        return data == null ? 0 : data.size() == 0 ? 0 : data.size();
    }
}
