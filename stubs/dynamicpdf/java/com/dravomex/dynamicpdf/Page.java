// Stand-in for the DynamicPDF library, which can't be had: only the members this app and the library's three given files call.
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.pageelements.PageElement;

import java.util.ArrayList;
import java.util.List;

public class Page {
   private final PageDimensions dimensions;
   private final List<PageElement> elements = new ArrayList<PageElement>();

   public Page() {
      this(PageSize.A4, PageOrientation.PORTRAIT, 0);
   }

   public Page(PageSize size, PageOrientation orientation, float margin) {
      this.dimensions = new PageDimensions(size, orientation, margin);
   }

   public PageDimensions getDimensions() {
      return this.dimensions;
   }

   // Drawn in the order added: later elements paint over earlier ones.
   public List<PageElement> getElements() {
      return this.elements;
   }
}
