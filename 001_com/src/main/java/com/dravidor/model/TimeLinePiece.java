/*
 * One timeline card: a type code, a timing window and an optional detail, with playback progress
 * held in timePassed. Most accessors go through detail and fall back to empty, -1, 0 or new lists
 * when detail is missing. Remaining time and the QA countdown are computed from startSeconds,
 * endSeconds and timePassed.
 */
package com.dravidor.model;

import com.telmetor.bnf.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用于展示的接口格式
 */
public class TimeLinePiece implements Serializable {
    public static final String TYPE_PIC = "PIC";
    public static final String TYPE_QA = "QA";
    public static final String TYPE_VIDEO = "MULTICAMERA";
    public static final String TYPE_VOTE = "VOTE";
    public static final String TYPE_VS = "VS";

    public String type = "";
    public String rid = "";
    public String thumbnailCard = "N";//卡片展示形式,是否为缩略图
    public int preloadSeconds = 0;
    public int startSeconds = 0;
    public int endSeconds = 0;
    public String title = "";
    public String tlDesc = "";
    public TimeLineItemDetail detail;

    public long playTime = 0;
    public long timePassed = 0;
    /**
     * Starts true; code outside this class decides when it changes.
     */
    public boolean isIllegal = true;//判断接口数据是否错误导致的空白卡片
    public int preLoadVideo = -1;

    public int getTimeDown() {
        return detail == null ? 0 : detail.timedown;
    }

    public boolean isBlank() {
        return StringUtils.isBlank(type);
    }

    /**
     * Seconds left in the window after timePassed, never below 0. Start 20, end 60 and passed 15
     * give 25.
     */
    public int getPeriod() {
        int period = endSeconds - startSeconds;
        return period < timePassed ? 0 : (int) (period - timePassed);
    }

    /**
     * A non-blank note gains a trailing full-width comma; a blank or missing note gives an empty
     * string.
     */
    public String getNote() {
        String text = "";
        if (detail != null)
            text = detail.cardnote;
        return StringUtils.isBlank(text) ? "" : text + "，";
    }

    public String getImgUrl() {
        return detail == null ? "" : detail.getImgUrl();
    }

    public String getImgTag() {
        return detail == null ? "" : detail.getImgTag();
    }

    /**
     * The fallback list is new on every call, so items added to it are not kept.
     */
    public List<OptionItem> getOptions() {
        return detail == null || detail.optionList == null ? new ArrayList<OptionItem>() : detail.optionList;
    }

    public int optionSize() {
        return getOptions().size();
    }

    public List<VideoItem> getVideos() {
        return detail == null || detail.multiCinemaList == null ? new ArrayList<VideoItem>() : detail.multiCinemaList;
    }

    /**
     * Only QA pieces count down, and they need a non-null detail. Reveal 50, start 20 and passed
     * 10 give 20; once start plus passed reaches the reveal time, it gives 0.
     */
    public int getCountDownTime() {
        return TYPE_QA.equalsIgnoreCase(type) && detail.revealTheAnswer > startSeconds + timePassed ?
                (int) (detail.revealTheAnswer - startSeconds - timePassed) : 0;
    }

    public boolean isVideoCard() {
        return TYPE_VIDEO.equalsIgnoreCase(type);
    }

    public String getOptionId(int index) {
        return detail != null ? detail.getOptionId(index) : null;
    }

    public String getOptionValue(int index) {
        return detail != null ? detail.getOptionValue(index) : "";
    }

    /**
     * 根据optionId获取对应的index值
     */
    public int getOptionIndex(String optionId) {
        return detail != null ? detail.getOptionIndex(optionId) : -1;
    }

    public boolean isCardFold() {
        return "Y".equalsIgnoreCase(thumbnailCard);
    }

    public void doubleVideos() {
        if (detail != null)
            detail.trippleVideos();
    }


    /**
     * Pictures are keyed relative to this piece's startSeconds; nothing is added when detail is
     * missing.
     */
    public void addToPicMap(HashMap<Integer, String> map) {
        if (detail != null)
            detail.addToPicMap(map, startSeconds);
    }

}
