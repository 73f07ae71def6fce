/*
 * Timeline of cards for one video. It offers null-safe size and indexed access, and a lookup of
 * the videos on the first multi-camera card.
 */
package com.dravidor.model;

import java.io.Serializable;
import java.util.List;

public class TimeLineData implements Serializable {
    public String videoid = "";
    public String videono = "";
    public String starttime = "";
    public String endtime = "";
    public String title = "";
    public String themeColor = "";
    public List<TimeLinePiece> timeline;
    public PicItem bgpic;


    public String getBgUrl() {
        return bgpic == null ? "" : bgpic.picurl;
    }

    public int size() {
        return timeline == null ? 0 : timeline.size();
    }

    public TimeLinePiece getItem(int position) {
        return (position >= 0 && position < size()) ? timeline.get(position) : null;
    }

    /**
     * Only the first MULTICAMERA piece counts. Returns null when there is no timeline or no such
     * piece.
     */
    public List<VideoItem> getVideos() {
        if (timeline != null) {
            for (TimeLinePiece piece : timeline) {
                if (piece.isVideoCard())
                    return piece.getVideos();
            }
        }
        return null;
    }

    /**
     * Shifts each piece's start by its detail timedown, so start 30 with timedown 5 becomes 35. It
     * changes the pieces in place, so a second call shifts them again; it returns this for
     * chaining.
     */
    public TimeLineData init() {
        if (timeline != null) {
            for (TimeLinePiece piece : timeline) {
                piece.startSeconds += piece.getTimeDown();
            }
        }
        return this;
    }
}
