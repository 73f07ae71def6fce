/*
 * Response model for a favourite goods list that works even when the list is null.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class GoodsFavorListModel extends BaseModel {
    public List<GoodsItem> data;

    public int getSize() {
        return data == null ? 0 : data.size();
    }

    /**
     * Creates the list lazily, so add works on a freshly parsed model that has no data.
     */
    public void add(GoodsItem item) {
        if (data == null)
            data = new ArrayList<>();
        data.add(item);
    }

    /**
     * Negative or out-of-range positions return null instead of throwing.
     */
    public GoodsItem get(int position) {
        return position >= 0 && position < getSize() ? data.get(position) : null;
    }
}
