/*
 * Serializable integer rectangle given by width, height and position. Float inputs are cast to
 * int, which drops the fraction toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
 */
package com.dravidor.model;

import java.io.Serializable;

public class ImageItem implements Serializable {
    private static final long serialVersionUID = -4715574610223645131L;
    public int width;
    public int height;
    public int x;
    public int y;

    public ImageItem() {
    }

    public ImageItem(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    public ImageItem(float width, float height, float x, float y) {
        this.width = (int) width;
        this.height = (int) height;
        this.x = (int) x;
        this.y = (int) y;
    }

    /**
     * Copies all four fields from item, which must not be null.
     */
    public void resize(ImageItem item) {
        this.width = item.width;
        this.height = item.height;
        this.x = item.x;
        this.y = item.y;
    }

    public void update(float x, float y) {
        this.x = (int) x;
        this.y = (int) y;
    }

    /**
     * The compound assignment adds the float to the int and narrows the sum back to int, so x 10
     * with dx 0.7 stays 10.
     */
    public void updateDelta(float dx, float dy) {
        this.x += dx;
        this.y += dy;
    }

    public void updateY(float y) {
        this.y = (int) y;
    }

    public void update(float x, float y, int width, int height) {
        this.width = width;
        this.height = height;
        this.x = (int) x;
        this.y = (int) y;
    }

    /**
     * Returns a separate instance, so later changes to either one don't affect the other.
     */
    public ImageItem copy() {
        return new ImageItem(width, height, x, y);
    }
}
