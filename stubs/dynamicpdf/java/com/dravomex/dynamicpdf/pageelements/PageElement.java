// Stand-in for the DynamicPDF library, which can't be had: only the members this app and the library's three given files call.
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.io.PageWriter;

// Something placed on a page, its box given from the top left corner inside the margin, in points, y down.
public abstract class PageElement {
   protected float x;
   protected float y;
   protected float width;
   protected float height;

   protected PageElement(float x, float y, float width, float height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public abstract void draw(PageWriter writer);
}
