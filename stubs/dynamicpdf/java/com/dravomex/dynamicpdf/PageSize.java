// Stand-in for the DynamicPDF library, which can't be had: only the members this app and the library's three given files call.
package com.dravomex.dynamicpdf;

public enum PageSize {
   A4(595, 842);

   // In points, portrait.
   final float width;
   final float height;

   PageSize(float width, float height) {
      this.width = width;
      this.height = height;
   }
}
