// Stand-in for the DynamicPDF library, which can't be had: only the members this app and the library's three given files call.
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.io.PageWriter;

public class Rectangle extends PageElement {
   private final Color borderColor;
   private final Color fillColor;
   private final float borderWidth;

   public Rectangle(float x, float y, float width, float height, Color borderColor, Color fillColor, float borderWidth) {
      super(x, y, width, height);
      this.borderColor = borderColor;
      this.fillColor = fillColor;
      this.borderWidth = borderWidth;
   }

   // No border when its width is 0 or it has no colour; no fill without a fill colour.
   @Override
   public void draw(PageWriter writer) {
      boolean stroke = this.borderColor != null && this.borderWidth > 0;
      if (!stroke && this.fillColor == null) {
         return;
      }
      writer.writeOperator("q");
      if (this.fillColor != null) {
         this.fillColor.draw(writer, true);
      }
      if (stroke) {
         this.borderColor.draw(writer, false);
         writer.writeNumber(this.borderWidth);
         writer.writeOperator("w");
      }
      writer.writeNumber(writer.x(this.x));
      writer.writeNumber(writer.y(this.y + this.height));
      writer.writeNumber(this.width);
      writer.writeNumber(this.height);
      writer.writeOperator("re");
      writer.writeOperator(this.fillColor == null ? "S" : stroke ? "B" : "f");
      writer.writeOperator("Q\n");
   }
}
