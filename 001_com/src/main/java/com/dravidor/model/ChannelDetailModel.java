/*
 * Response model whose getContent returns the first channel detail, or null when the list is null
 * or empty.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;
import com.telmetor.bnf.model.ChannelDetail;

import java.util.List;

public class ChannelDetailModel extends BaseModel {
    public List<ChannelDetail> data;

    public ChannelDetail getContent() {
        return data == null || data.size() < 1 ? null : data.get(0);
    }
}
