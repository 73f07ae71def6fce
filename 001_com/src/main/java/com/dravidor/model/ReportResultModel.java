/*
 * Response wrapper whose getters reach into data and return null when data is absent, so callers
 * must check each result.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.List;

public class ReportResultModel extends BaseModel {
    public ReportResult data;

    public List<OptionItem> getOptions() {
        return data == null ? null : data.optionCountRespVoList;
    }

    public String getMessage() {
        return data == null ? null : data.message;
    }

    public List<GoodsItem> getGoodsList() {
        return data == null ? null : data.goodsList;
    }
}
