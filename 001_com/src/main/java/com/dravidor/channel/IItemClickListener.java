/*
 * Callback a row invokes with its bound item when tapped.
 */
package com.dravidor.channel;

import com.dravidor.model.ChannelItem;

public interface IItemClickListener {
    void toChannel(ChannelItem item);
}
