/*
 * Serializable point with an int s; get packs X and Y into a new two-element array.
 */
package com.dravidor.model;

import java.io.Serializable;

public class GoodsRoute implements Serializable {
    public float X;
    public float Y;
    public int s;

    public float[] get() {
        return new float[]{X, Y};
    }
}
