/*
 * Vote tally assembled in the app rather than parsed from a response, so the constructor marks
 * itself successful.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.List;

/**
 * 本地组装的选项计票结果，总是成功。
 */
public class OptionResultModel extends BaseModel {
    public List<OptionItem> data;

    public OptionResultModel(List<OptionItem> data) {
        this.data = data;
        this.code = CODE_SUCCESS;
    }

    /**
     * 选项 id（不区分大小写）对应的票数，没有该选项时为 0。
     */
    public int getAnswerCount(String optionId) {
        // The first matching item wins, so a duplicated option id only counts once. A null list or
        // a null id gives 0.
        if (data != null && optionId != null) {
            for (OptionItem item : data) {
                if (optionId.equalsIgnoreCase(item.optionId))
                    return item.count;
            }
        }
        return 0;
    }
}
