/*
 * Renders text in one of two fonts bundled as assets, chosen by the FontName layout attribute or
 * by setFontName at run time. Each constructor loads both typefaces and then applies a font, and
 * skips both steps when isInEditMode() is true.
 */
package com.torbevia.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torbevia.ligazmobile.R;

public class StyledTextView extends TextView {

    private String			    fontName = "Eurostile";

    /**
     * Both typefaces stay null until CreateFontTypeface runs, so setFontName must be called after
     * it.
     */
    private	Typeface tfEurostile = null;
    private	Typeface tfSansation = null;

    public StyledTextView(Context context)
    {
        super(context);

        if (!isInEditMode())
        {
            CreateFontTypeface();
            // appliquer la police Eurostile par défaut
            setFontName("Eurostile");
        }
    }

    public StyledTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        if (!isInEditMode()) {
            InitStyledTextView(context, attrs);
        }
    }

    public StyledTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            InitStyledTextView(context, attrs);
        }
    }

    public String getFontName()
    {
        return fontName;
    }

    public void setFontName(String fontName)
    {
        this.fontName = fontName;

        // Only the exact, case-sensitive name "Eurostile" selects Eurostile. Any other name, such
        // as "Sansation" or "eurostile", gives Sansation, and a null name throws
        // NullPointerException.
        if (fontName.equals("Eurostile"))
        {
            setTypeface(tfEurostile);
        }
        else
        {
            setTypeface(tfSansation);
        }
    }

    /**
     * Initialisation du StyledTextView selon les paramètres du layout XML
     */
    private void InitStyledTextView(Context context, AttributeSet attrs) {

        CreateFontTypeface();

        // Lire l'attribut FontName du layout
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.StyledTextView);

        // This is null when the layout omits FontName, and the else branch then falls back to
        // Eurostile.
        CharSequence charFontName = tArray.getString(R.styleable.StyledTextView_FontName);

        if (charFontName != null) {
            // si FontName est spécifié dans le layout, l'appliquer au TextView
            setFontName(charFontName.toString());
        } else {
            setFontName("Eurostile");
        }

        // This must run after the last read, because the array is no longer usable once recycled.
        tArray.recycle();
    }

    private void CreateFontTypeface()
    {
        // Every call creates new Typeface objects from the asset files.
        tfSansation = Typeface.createFromAsset(getContext().getAssets(),"fonts/Sansation_Regular.ttf");
        tfEurostile = Typeface.createFromAsset(getContext().getAssets(),"fonts/Eurostile.otf");
    }
}
