/*
 * Serializable theme settings: a colour string, two urls, a picture and share data.
 */
package com.dravidor.model;

import java.io.Serializable;

public class ThemeData implements Serializable {
    public String themeColor;
    public String feedbackUrl;
    public String aboutmeUrl;
    public PicItem picInfo;
    public AppShare appShare;
}
