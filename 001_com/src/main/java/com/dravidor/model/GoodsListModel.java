/*
 * Response model whose data is a list of goods groups.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.List;

public class GoodsListModel extends BaseModel {
    public List<GoodsModel> data;
}
