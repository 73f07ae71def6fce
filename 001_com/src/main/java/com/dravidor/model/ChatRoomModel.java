/*
 * Response carrying a video's chat room id as a string; getRoom returns data unchanged.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

/**
 * 视频的聊天室 (com.dravidor.video.easemob.getChatroomid)：data 为聊天室 id。
 */
public class ChatRoomModel extends BaseModel {
    public String data;

    public String getRoom() {
        return data;
    }
}
