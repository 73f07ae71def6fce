/*
 * Detail of a timeline card: pictures chosen by type, options, videos and timing values. Option
 * lookups by index or id return null, empty or -1 instead of throwing. addToPicMap lays pictures
 * onto a map keyed by second.
 */
package com.dravidor.model;

import com.telmetor.bnf.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimeLineItemDetail implements Serializable {
    public List<PicItem> picList;
    public String answer = "";
    public int revealTheAnswer = 0;//展示答案的时间
    public int timedown = 0;
    public List<OptionItem> optionList;
    public List<VideoItem> multiCinemaList;
    public String cardnote;

    public PicItem pic;

    public String getImgUrl() {
        return getImgUrl(PicItem.IMG_URL);
    }

    public String getImgTag() {
        return getImgUrl( PicItem.IMG_TAG);
    }

    /**
     * Returns the url of the first picture whose type matches, ignoring case, or empty when none
     * does.
     */
    private String getImgUrl(String type) {
        if (picList != null)
            for (PicItem item : picList) {
                if (type.equalsIgnoreCase(item.type))
                    return item.picurl;
            }
        return "";
    }

    /**
     * A single pic is keyed ten seconds before the start, and the list follows from nine seconds
     * before. A start of 30 puts pic at 20 and the list at 21, 22 and so on. Without pic the list
     * starts at the start second. With pic and a start of 10 or less, nothing is added, not even
     * the list. Later keys overwrite earlier ones.
     */
    public void addToPicMap(HashMap<Integer,String > map, int startSeconds){
        int s = startSeconds;
       if (pic != null){
           if (startSeconds <= 10)
               return;
           map.put(startSeconds -10, pic.picurl);
           s = startSeconds -9;
       }
    if (picList != null){

        for (PicItem item : picList){
            map.put(s ++, item.picurl);
        }
    }
    }

    public String getOptionId(int index) {
        if (optionList == null || optionList.size() <= index || index < 0)
            return null;
        return optionList.get(index).optionId;
    }

    public String getOptionValue(int index) {
        if (optionList == null || optionList.size() <= index || index < 0)
            return "";
        return optionList.get(index).optionValue;
    }

    /**
     * 根据optionId获取对应的index值
     */
    public int getOptionIndex(String optionId) {
        if (optionList == null || StringUtils.isBlank(optionId))
            return -1;
        int index = 0;
        for (OptionItem item : optionList) {
            if (optionId.equalsIgnoreCase(item.optionId))
                return index;
            index++;
        }
        return -1;
    }

    /**
     * Appends one copy of each video after the originals, so [a, b] becomes [a, b, a', b']. The
     * list must be non-null.
     */
    public void doubleVideos() {
        List<VideoItem> temp = new ArrayList<>();
        for (VideoItem item : multiCinemaList) {
            temp.add(item.copy());
        }
        multiCinemaList.addAll(temp);
    }

    /**
     * Appends two copies per video, grouped by source, so [a, b] becomes [a, b, a', a', b', b'].
     */
    public void trippleVideos() {
        List<VideoItem> temp = new ArrayList<>();
        for (VideoItem item : multiCinemaList) {
            temp.add(item.copy());
            temp.add(item.copy());
        }
        multiCinemaList.addAll(temp);
    }
}
