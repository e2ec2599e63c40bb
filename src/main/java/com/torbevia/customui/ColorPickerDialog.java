/*
 * Builds the whole dialog once, in the constructor: a vertical layout holding one full-width
 * swatch, then rows of six equal swatches. Each swatch gets its own click listener, which reports
 * its colour through the listener field and then dismisses the dialog. All sizes come from one 40
 * dp unit.
 */
package com.torbevia.customui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A grid of colour swatches: 24 hues, then 6 greys from black. The wide swatch on top is the
 * starting colour, to keep it. Touching a swatch hands its opaque colour to the listener and
 * closes the dialog.
 */
public class ColorPickerDialog extends AlertDialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private static final int COLUMNS = 6;
    private static final int HUES = 24;
    private static final int GREYS = 6;

    /**
     * Set before any swatch is made; each click calls it, so a null listener fails only when a
     * swatch is touched.
     */
    private OnColorSelectedListener listener;

    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        super(context);
        this.listener = listener;
        // 40 dp in pixels; at density 2 this gives swatches 80 px high, 20 px of padding and 8 px
        // margins.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(size / 4, size / 4, size / 4, size / 4);
        // OR-ing in 0xFF000000 sets alpha to 255, so a translucent starting colour shows and comes
        // back opaque; MATCH_PARENT with weight 0 spans the dialog.
        grid.addView(swatch(context, initialColor | 0xFF000000, size, LinearLayout.LayoutParams.MATCH_PARENT, 0));
        LinearLayout row = null;
        for (int i = 0; i < HUES + GREYS; i++) {
            // A new row every six swatches: 24 hues fill four rows exactly, so the six greys get a
            // fifth row of their own.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                grid.addView(row);
            }
            // Hues 15 degrees apart, then greys 40 apart: 0 (black) to 200
            int color = i < HUES ? Color.HSVToColor(new float[]{i * 360f / HUES, 1f, 1f})
                    : Color.rgb(40 * (i - HUES), 40 * (i - HUES), 40 * (i - HUES));
            // Width 0 with weight 1 shares the row's width evenly among its swatches.
            row.addView(swatch(context, color, size, 0, 1f));
        }
        setView(grid);
    }

    private View swatch(Context context, final int color, int size, int width, float weight) {
        View swatch = new View(context);
        swatch.setBackgroundColor(color);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, size, weight);
        params.setMargins(size / 10, size / 10, size / 10, size / 10);
        swatch.setLayoutParams(params);
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onColorSelected(color);
                dismiss();
            }
        });
        return swatch;
    }
}
