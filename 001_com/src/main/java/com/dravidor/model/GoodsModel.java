/*
 * A group of goods items, with two lists of route points, two float values, start and end seconds,
 * and text for before and after.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.List;

public class GoodsModel extends BaseModel {
    public List<GoodsItem> goodsidList;
    public List<GoodsRoute> circleTrajectoryList;
    public List<GoodsRoute> rectangleTrajectoryList;
    public float percentageX = 0;
    public float percentageY = 0;
    public int startSeconds = 0;
    public int endSeconds = 0;
    public String rid = "";
    public String beforeDesc;
    public String afterDesc;

    public List<GoodsItem> getGoods() {
        return goodsidList;
    }

    /**
     * Uses the first item's id as the group id, or an empty string when there are no items.
     */
    public String getId() {
        return goodsidList == null || goodsidList.size() == 0 ? "" : goodsidList.get(0)._id;
    }

    public int getSize() {
        return goodsidList == null ? 0 : goodsidList.size();
    }

}
