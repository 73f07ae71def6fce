package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.List;

/**
 * 弹幕列表 (com.dravidor.sns.msg.list)：data 为 [startTime, endTime] 内的消息，时间为视频位置(毫秒)。
 */
public class MessageModel extends BaseModel {
    public List<MessageItem> data;
    public int endTime;

    /** 本次返回覆盖到的视频位置(毫秒) */
    public int getEndTime() {
        return endTime;
    }
}
