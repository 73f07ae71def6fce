/*
 * Serializable holder for share data: a link, a title, text and a picture url.
 */
package com.dravidor.model;

import java.io.Serializable;

public class AppShare implements Serializable {
    public String url;
    public String title;
    public String content;
    public String picurl;
}
