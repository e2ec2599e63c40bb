// Stand-in for the DynamicPDF library, which can't be had: only the members this app and the library's three given files call.
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public class WebColor extends Color {
   private final float red;
   private final float green;
   private final float blue;

   // "#RRGGBB" or "RRGGBB"; of longer hex (a negative int printed whole) the last six digits count.
   public WebColor(String hex) {
      String digits = hex.startsWith("#") ? hex.substring(1) : hex;
      if (digits.length() > 6) {
         digits = digits.substring(digits.length() - 6);
      }
      int rgb = Integer.parseInt(digits, 16);
      this.red = (rgb >> 16 & 0xFF) / 255f;
      this.green = (rgb >> 8 & 0xFF) / 255f;
      this.blue = (rgb & 0xFF) / 255f;
   }

   @Override
   public void draw(DocumentWriter writer, boolean fill) {
      writer.writeNumber(this.red);
      writer.writeNumber(this.green);
      writer.writeNumber(this.blue);
      writer.writeOperator(fill ? "rg" : "RG");
   }
}
