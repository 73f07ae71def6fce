/*
 * Reports analytics events through MobclickAgent, printing any exception thrown during reporting
 * instead of passing it to the caller. appendLabels joins several label values into the single
 * string the labelled overload takes. The constants supply the event ids.
 */
package com.dravidor.utils;

import android.content.Context;

import com.telmetor.bnf.utils.StringUtils;

import com.umeng.analytics.MobclickAgent;

public class UmengUtils {

    public static void reportUmengEvent(Context ctx, String eventId, String labels) {
        try {
            // A blank labels string falls back to the unlabelled event.
            if(StringUtils.isBlank(labels)) {
                MobclickAgent.onEvent(ctx, eventId);
            } else {
                MobclickAgent.onEvent(ctx, eventId, labels);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportUmengEvent(Context ctx, String eventId) {
        try {
            MobclickAgent.onEvent(ctx, eventId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins with commas and no spaces: ("home", "ep1") gives "home,ep1", and a single value is
     * returned as it is. Null or no values give an empty string, and a null element is appended as
     * "null".
     */
    public static String appendLabels(String... values) {
        String labels = "";
        if(values == null || values.length == 0) return labels;
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<values.length; i++) {
            sb.append(values[i]);
            if(i != values.length -1) sb.append(",");
        }
        labels = new String(sb);
        return labels;
    }

    /**
     * Each event id's value equals its constant's name, so the reported id reads the same as the
     * constant used in code.
     */
    public static final String SEE_CHARACTER_DESC = "SEE_CHARACTER_DESC";
    public static final String FROM_HOME_TO_VIDEO = "FROM_HOME_TO_VIDEO";
    public static final String FROM_CHARACTER_TO_VIDEO = "FROM_CHARACTER_TO_VIDEO";
    public static final String TO_FULL_SCREEN = "TO_FULL_SCREEN";
    public static final String LOGIN_BEFORE_DANMU = "LOGIN_BEFORE_DANMU";
    public static final String TO_PROCEED_OR_RECEDE_BY_GESTURE = "TO_PROCEED_OR_RECEDE_BY_GESTURE";
    public static final String TO_PROCEED_OR_RECEDE_BY_SEEKBAR = "TO_PROCEED_OR_RECEDE_BY_SEEKBAR";
    public static final String TO_VIDEO_SETTING = "TO_VIDEO_SETTING";
    public static final String SEND_DANMU = "SEND_DANMU";
    public static final String SHOW_QA = "SHOW_QA";
    public static final String SHOW_VOTE = "SHOW_VOTE";
    public static final String TO_CHARACTER = "TO_CHARACTER";
    public static final String TO_QA = "TO_QA";
    public static final String TO_VOTE = "TO_VOTE";
    public static final String EVENT_SWITCH_VIDEO_IN_FULL_SCREEN = "EVENT_SWITCH_VIDEO_IN_FULL_SCREEN";
    public static final String SHOW_MULTIVIDEO = "SHOW_MULTIVIDEO";
    public static final String EVENT_SWITCH_VIDEO_IN_MIDDLE_SCREEN = "EVENT_SWITCH_VIDEO_IN_MIDDLE_SCREEN";
    public static final String DRAG_VIDEO_TO_MIDDLE = "DRAG_VIDEO_TO_MIDDLE";
    public static final String SHOW_PK = "SHOW_PK";
    public static final String TO_PK = "TO_PK";
    public static final String PLUGIN_UPDATE = "PLUGIN_UPDATE";
    public static final String OPEN_APP = "OPEN_APP";
    
}
