/*
 * One chat message: its text and the video position at which it was sent.
 */
package com.dravidor.model;

import java.io.Serializable;

public class MessageItem implements Serializable {
    public String content;
    /** 发送时的视频位置(毫秒) */
    public long videoTime;
}
