// Stand-in for the DynamicPDF library, which can't be had: only the members this app and the library's three given files call.
package com.dravomex.dynamicpdf;

public class PageDimensions {
   private final float width;
   private final float height;
   final float margin;

   // PORTRAIT is the only orientation, so the size's own width and height stand.
   public PageDimensions(PageSize size, PageOrientation orientation, float margin) {
      this.width = size.width;
      this.height = size.height;
      this.margin = margin;
   }

   public float getWidth() {
      return this.width;
   }

   public float getHeight() {
      return this.height;
   }
}
