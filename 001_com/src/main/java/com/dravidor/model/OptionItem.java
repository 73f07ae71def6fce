/*
 * Serializable answer or vote option with a count. isRightAnswer is true only when answer is "Y",
 * in any case.
 */
package com.dravidor.model;

import java.io.Serializable;

public class OptionItem implements Serializable{
    public String optionId = "";
    public String optionValue = "";
    public PicItem picinfo;
    public int count = 0;
    public String answer = "";
    public String h5url = "";

    public boolean isRightAnswer() {
        return "Y".equalsIgnoreCase(answer);
    }
}
