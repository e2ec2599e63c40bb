// Stand-in for the DynamicPDF library, which can't be had: only the members this app and the library's three given files call.
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public abstract class Color {
   // Sets this colour in a content stream, as the fill colour or else as the stroke colour.
   public abstract void draw(DocumentWriter writer, boolean fill);
}
