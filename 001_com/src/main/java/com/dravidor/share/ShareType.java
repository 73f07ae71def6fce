/*
 * Tells ShareUtil whether to send to a WeChat chat session or to the timeline.
 */
package com.dravidor.share;

import java.io.Serializable;

public enum ShareType implements Serializable {
    WECHAT,                                    //微信
    TIMELINE,                          		   //朋友圈
}
