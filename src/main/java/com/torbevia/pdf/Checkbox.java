package com.torbevia.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.InputStream;

/**
 * Permet d'afficher une checkbox
 * */
public class Checkbox extends Label {
    private boolean state = false; // Permet de définir si la case à cocher est sélectionnée
    private boolean reverse = false; // Permet de définir si le texte doit être renversé

    private int inverse = 2;

    private boolean showLabel = true;

    /**
     * Side length of the check square. The label text starts squareWidth + 2 to the right of the
     * element's left edge, so changing this moves the text as well.
     */
    private int squareWidth = 7;

    /**
     * Initialise une nouvelle instance de la classe Checkbox.
     * @param context Le contexte de travail de la case à cocher.
     */
    public Checkbox(Context context) {
        super(context);
    }

    /**
     * Obtient la valeur qui dit si la case à cocher est sélectionnée
     * */
    public boolean getState() {
        return state;
    }
    /**
     * Définit la valeur qui dit si la case à cocher est sélectionnée
     * */
    public void setState(boolean state) {
        this.state = state;
    }

    /**
     * Obtient la valeur qui dit si le texte doit être renversé
     * */
    public boolean getReverse() {
        return reverse;
    }
    /**
     * Définit la valeur qui dit si le texte doit être renversé
     * */
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * Obtient la valeur qui dit si le label doit être affiché
     * */
    public boolean getShowLabel() {
        return showLabel;
    }
    /**
     * Définit la valeur qui dit si le label doit être affiché
     * */
    public void setShowLabel(boolean value) {
        this.showLabel = value;
    }

    /**
     * Permet d'obtenir le rectangle du carré
     * */
    public Rect getSquareRect() {
        Rect rect = getRect();
        rect.set(getRect().left, getRect().top, getRect().left + squareWidth, getRect().top + squareWidth);
        return rect;
    }
    /**
     * Permet d'obtenir le paint du carré
     * */
    public Paint getSquarePaint() {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(.5f);
        return paint;
    }

    /**
     * Dessine la case à cocher sur le document.
     * @param canvas Le canevas de dessin.
     */
    @Override
    public void draw(Canvas canvas) {
        // The background fills the whole element first, so the square outline and the check image
        // drawn afterwards stay visible on top of it.
        canvas.drawRect(getRect(), getBackgroundPaint());
        canvas.drawRect(getSquareRect(), getSquarePaint());

        // The check image is drawn only when state is true. Any failure to open or decode the
        // asset is swallowed, and the square is left empty.
        if(state) {
            try {
                InputStream stream = context.getAssets().open("check_fond_blanc.gif");
                byte[] buffer = new byte[stream.available()];
                stream.read(buffer);
                stream.close();

                Bitmap image = BitmapFactory.decodeByteArray(buffer,0, buffer.length);
                // The source rectangle covers the whole bitmap, so the image is scaled to fit the
                // square whatever its pixel size.
                canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), getSquareRect(), new Paint());
            }
            catch (Exception ignored) {}
        }

        if (!showLabel)
            return;

        TextPaint textPaint = new TextPaint(getForegroundPaint());
        // Text wraps at the element width, with a line spacing multiplier of 1 plus 1 unit of
        // extra spacing.
        StaticLayout staticLayout = new StaticLayout( getText(), textPaint, (int)getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 1, false);

        // Save and restore keep the translation limited to the text, so later drawing on this
        // canvas is not shifted.
        canvas.save();
        canvas.translate(getRect().left + squareWidth + 2, getRect().top);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Obtient l'inverse
     * */
    public int getInverse() {
        return inverse;
    }
    /**
     * Définit l'inverse
     * */
    public void setInverse(int value) {
        this.inverse = value;
    }
}
