/*
 * Serializable video entry with a number, title, description, sound flag, duration and type.
 */
package com.dravidor.model;

import java.io.Serializable;

public class VideoItem implements Serializable {
    public String videono = "";
    public String videoTitle = "";
    public String videoDesc = "";
    public String soundSwitch = "";
    public int duration;
    public String videoType = "";

    public VideoItem(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public VideoItem(String videono, String videoTitle, String videoDesc) {
        this.videoDesc = videoDesc;
        this.videoTitle = videoTitle;
        this.videono = videono;
    }

    /**
     * The copy carries only the number, title and description; duration, sound switch and type go
     * back to their defaults.
     */
    public VideoItem copy() {
        return new VideoItem(videono, videoTitle, videoDesc);
    }

    /**
     * Sound is on only when soundSwitch is "Y", in any case.
     */
    public boolean enableSound(){
        return "Y".equalsIgnoreCase(soundSwitch);
    }
}
