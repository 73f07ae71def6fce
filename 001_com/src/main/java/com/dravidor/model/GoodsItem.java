/*
 * Serializable goods record whose price string can be split, so its leading non-digit part renders
 * smaller in HTML.
 */
package com.dravidor.model;

import com.telmetor.bnf.utils.StringUtils;

import java.io.Serializable;

public class GoodsItem implements Serializable {
    public String goodstype = "";
    public String _id;
    public String url;
    public String price;
    public String name;
    public String picturl;
    public String type;
    public String isavailable;
    public String desc;
    public String addtime;

    /**
     * Returns the index of the first digit 1–9 and skips zeros and symbols. For "¥12" it gives 1
     * and for "0.5" it gives 2; a blank or digitless price gives -1.
     */
    public int getPriceIndex() {
        if (!StringUtils.isBlank(price)) {
            for (int i = 0; i < price.length(); i++) {
                char c = price.charAt(i);
                if (c >= '1' && c <= '9')
                    return i;
            }
        }
        return -1;
    }

    /**
     * index must lie between 0 and the price length. The text before it is wrapped in small font
     * tags.
     */
    public String parsePrice(int index) {
        return "<font><small>" + price.substring(0, index) + "</small></font>" + price.substring(index);
    }
}
