/*
 * A text box on a report page that holds text, font, colours, alignment and border settings filled
 * in by the layout parser. It draws itself as a filled rectangle, an optional border and the text.
 * getX and getY override the element's position to place the text inside its rectangle according
 * to the alignments. Text containing backquotes is drawn on one line with smaller, lowered index
 * characters, and any other text is wrapped to the box width.
 */
package com.torbevia.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class Label extends Element {
    private Typeface font = Typeface.DEFAULT;
    private Paint.Align alignment = Paint.Align.LEFT;
    /**
     * Vertical alignment stored as Paint.Align: LEFT means top, CENTER means middle and RIGHT
     * means bottom.
     */
    private Paint.Align alignmentV = Paint.Align.LEFT;
    private String text = "";
    /**
     * Data type 3 makes the parser fill the text or state from the intervention, using dataLink.
     */
    private int typeData = 0;
    private int dataLink = 0;
    /**
     * Stored 2 below the layout's size; the paints use the stored value, so a layout size of 10 is
     * drawn at 8.
     */
    private float textSize = 8;
    private int foreColor = 0xFF000000;
    private int backColor = 0xFFFFFFFF;
    private boolean border = false;

    public Label(Context context) {
        super(context);
    }

    public Typeface getFont() {
        return font;
    }

    public void setFont(Typeface font) {
        this.font = font;
    }

    public Paint.Align getAlignmentV() {
        return alignmentV;
    }

    public void setAlignmentV(Paint.Align alignmentV) {
        this.alignmentV = alignmentV;
    }

    public Paint.Align getAlignment() {
        return alignment;
    }

    public void setAlignment(Paint.Align alignment) {
        this.alignment = alignment;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTypeData() {
        return typeData;
    }

    public void setTypeData(int typeData) {
        this.typeData = typeData;
    }

    public int getDataLink() {
        return dataLink;
    }

    public void setDataLink(int dataLink) {
        this.dataLink = dataLink;
    }

    public float getTextSize() {
        return textSize + 2;
    }

    /**
     * setTextSize(10) stores 8, and getTextSize then returns 10 again.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize - 2;
    }

    public int getForeColor() {
        return foreColor;
    }

    public void setForeColor(int foreColor) {
        this.foreColor = foreColor;
    }

    public int getBackColor() {
        return backColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public boolean getBorder() {
        return border;
    }

    public void setBorder(boolean border) {
        this.border = border;
    }

    /**
     * Measures the whole text as one line. Centered text adds half the free width, and
     * right-aligned text leaves 5 points at the right. E.g. a box 100 wide and text 40 wide gives
     * left + 30 centered and left + 55 right-aligned.
     */
    @Override
    public float getX() {
        Paint foreground = getForegroundPaint();
        Rect rect = new Rect();
        float x = this.x;
        foreground.getTextBounds(text, 0, text.length(), rect);
        switch (alignment) {
            case CENTER:
                x += (width / 2) - (rect.width() / 2);
                break;
            case RIGHT:
                x += width - rect.width() - 5;
                break;
        }
        return x;
    }

    /**
     * Top of the text within the box. CENTER subtracts half the stored size from the middle, and
     * RIGHT returns the bottom edge itself, so the text starts there.
     */
    @Override
    public float getY() {
        Paint foreground = getForegroundPaint();
        Rect rect = new Rect();
        float y;
        foreground.getTextBounds(text, 0, text.length(), rect);
        switch (alignmentV) {
            case LEFT:
                y = getRect().top;
                break;
            case CENTER:
                y = getRect().exactCenterY() - (textSize / 2);
                break;
            case RIGHT:
                y = getRect().bottom;
                break;
            default:
                y = getRect().top;
                break;
        }
        return y;
    }

    /**
     * A new Paint on each call, using the stored text size directly.
     */
    public Paint getForegroundPaint() {
        Paint foreground = new Paint();
        foreground.setColor(foreColor);
        foreground.setStyle(Paint.Style.FILL);
        foreground.setTypeface(font);
        foreground.setTextSize(textSize);
        return foreground;
    }

    /**
     * Two points smaller than the text, for the characters after a backquote.
     */
    public Paint getIndexPaint() {
        Paint foreground = new Paint();
        foreground.setColor(foreColor);
        foreground.setStyle(Paint.Style.FILL);
        foreground.setTypeface(font);
        foreground.setTextSize(textSize - 2);
        return foreground;
    }


    public Paint getBackgroundPaint() {
        Paint background = new Paint();
        background.setColor(backColor);
        background.setStyle(Paint.Style.FILL);
        return background;
    }

    /**
     * Always 1-point black, whatever the text colour is.
     */
    public Paint getBorderPaint() {
        Paint border = new Paint();
        border.setColor(0xFF000000);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(1);
        return border;
    }

    @Override
    public void draw(Canvas canvas) {
        // The background is always filled, white by default, so a label hides whatever was drawn
        // beneath its rectangle.
        canvas.drawRect(getRect(), getBackgroundPaint());
        if (border)
            canvas.drawRect(getRect(), getBorderPaint());
        if (text != null && text.length() > 0) {
            Paint foreground = getForegroundPaint();
            Paint index = getIndexPaint();
            float x = getX();
            // getY is the top of the text, as for the wrapped text below, and drawText takes the
            // baseline: lowered by the font's ascent, as the first line of a StaticLayout
            float y = getY() - foreground.getFontMetricsInt().ascent;
            // E.g. H`2O draws H, then 2 smaller and lowered by a fifth of the text size, then O.
            // This branch never wraps.
            String temp = text;
            Rect rect = new Rect();

            // A backquote marks the next character as an index drawn lower and smaller
            if (temp.contains("`")) {

                while (temp.contains("`")) {
                    String substring = temp.substring(0, temp.indexOf("`"));
                    canvas.drawText(substring, x, y, foreground);
                    foreground.getTextBounds(substring, 0, substring.length(), rect);
                    x += rect.width();
                    temp = temp.substring(substring.length(), temp.length());
                    // A final backquote with nothing after it is dropped.
                    if (temp.length() > 1) {
                        substring = temp.substring(1, 2);
                        canvas.drawText(substring, x, y + (textSize / 5), index);
                        index.getTextBounds(substring, 0, substring.length(), rect);
                        x += rect.width();
                        temp = temp.substring(2, temp.length());
                    }
                    else
                        temp = ""; // a final backquote marks nothing
                }
                if (temp.length() > 0) {
                    canvas.drawText(temp, x, y, foreground);
                }
            } else {
                // The wrapped text is placed only by translating to getX and getY, which measure
                // it as one unwrapped line. Save and restore keep that translation from shifting
                // later elements.
                TextPaint textPaint = new TextPaint(foreground);
                StaticLayout staticLayout = new StaticLayout(temp, textPaint, (int) getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
                canvas.save();
                canvas.translate(getX(), getY());
                staticLayout.draw(canvas);
                canvas.restore();
            }
        }
    }
}
