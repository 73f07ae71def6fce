/*
 * Extends the library Category with a header picture and a last-id string.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.Category;

public class CategoryImp extends Category {
    public PicItem headPic;
    public String lastid;
}
