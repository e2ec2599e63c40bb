package com.torbevia.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A picture (a logo) stretched to fill the element's box. Nothing is drawn until setImage is
 * given a bitmap.
 */
public class Image extends Element {
    private Bitmap image = null;

    public Image(Context context) {
        super(context);
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    @Override
    public void draw(Canvas canvas) {
        if (image != null)
            canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), getRect(), new Paint(Paint.FILTER_BITMAP_FLAG));
    }
}
