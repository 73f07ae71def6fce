/*
 * Theme response whose getters fall back to 0, empty or null when data is missing.
 */
package com.dravidor.model;

import android.graphics.Color;

import com.telmetor.bnf.model.BaseModel;
import com.telmetor.bnf.utils.StringUtils;

public class ThemeModel extends BaseModel {
    public ThemeData data;

    /**
     * A missing or blank colour gives 0. Otherwise Color.parseColor is used, so "#FF0000" gives
     * 0xFFFF0000, and it throws IllegalArgumentException on a string it can't parse.
     */
    public int getThemeColor() {
        if (data == null || StringUtils.isBlank(data.themeColor))
            return 0;
        return Color.parseColor(data.themeColor);
    }

    public String getFeedBackUrl() {
        return data == null ? "" : data.feedbackUrl;
    }

    public String getAboutMeUrl() {
        return data == null ? "" : data.aboutmeUrl;
    }

    public AppShare getAppShare() {
        return data == null ? null : data.appShare;
    }

}
