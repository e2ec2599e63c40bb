/*
 * Keeps an ImageView square by measuring it normally, then using the measured height as both width
 * and height.
 */
package com.torbevia.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView{

    public SquareImageView(Context context) {
        super(context);
    }
    public SquareImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width from super.onMeasure is dropped, so a view measured at 300x200 ends up
        // 200x200.
        int h = getMeasuredHeight();
        // For simple square shape
        setMeasuredDimension(h,h);
    }
}
