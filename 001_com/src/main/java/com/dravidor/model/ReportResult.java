/*
 * Report payload holding option counts, related goods and a message.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.List;

public class ReportResult extends BaseModel {
    public List<OptionItem> optionCountRespVoList;
    public List<GoodsItem> goodsList;
    public String message;
}
