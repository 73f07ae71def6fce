/*
 * List of video path strings with null-safe size and first-url access.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class VideoModel extends BaseModel {
    public List<String> videoPath;

    /**
     * Must run before add, because add calls videoPath directly and the list starts out null.
     */
    public void init() {
        videoPath = new ArrayList<String>();
    }

    public void add(String url) {
        videoPath.add(url);
    }

    public int size() {
        return videoPath == null ? 0 : videoPath.size();
    }

    /**
     * Returns null when there are no paths.
     */
    public String getOneUrl() {
        return size() > 0 ? videoPath.get(0) : null;
    }
};
