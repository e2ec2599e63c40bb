package com.torbevia.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A box placed on a PDF page, in points from the page's top left corner. PdfPage draws its
 * elements in list order.
 */
public abstract class Element {
    protected Context context;
    protected float x = 0;
    protected float y = 0;
    protected float width = 0;
    protected float height = 0;

    public Element(Context context) {
        this.context = context;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * A new Rect on each call, so a caller may change it without moving the element. It is built
     * from the fields, not from getX and getY, which subclasses may shift.
     */
    public Rect getRect() {
        return new Rect((int) x, (int) y, (int) (x + width), (int) (y + height));
    }

    public abstract void draw(Canvas canvas);
}
