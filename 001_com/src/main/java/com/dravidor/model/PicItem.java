/*
 * Serializable picture entry. Its type is matched against IMG_URL or IMG_TAG to pick the main
 * image or the tag image.
 */
package com.dravidor.model;

import java.io.Serializable;

/**
 * 用于展示的图标结构
 */
public class PicItem implements Serializable {
    public static final String IMG_URL = "main";
    public static final String IMG_TAG = "tag";

    public String type = "";
    public String picurl = "";
    public String h5url = "";
    public String desc = "";
    public int width = 0;
    public int height = 0;
}
