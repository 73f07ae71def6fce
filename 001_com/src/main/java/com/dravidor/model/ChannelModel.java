/*
 * Response whose data is the list of channels, one ChannelItem each.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.List;

/**
 * 频道列表 (com.dravidor.video.show.list)。
 */
public class ChannelModel extends BaseModel {
    public List<ChannelItem> data;
}
