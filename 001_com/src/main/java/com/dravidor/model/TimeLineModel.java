/*
 * Response wrapping a video's timeline in one TimeLineData object.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

/**
 * 视频时间轴 (com.dravidor.video.timeline.list 等)。
 */
public class TimeLineModel extends BaseModel {
    public TimeLineData data;
}
