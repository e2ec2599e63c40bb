// Stand-in for the DynamicPDF library, which can't be had: only the members this app and the library's three given files call.
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public class FloatUserProperty extends UserProperty {
   private final float value;

   public FloatUserProperty(String name, float value, String formattedValue, boolean hidden) {
      super(name, formattedValue, hidden);
      this.value = value;
   }

   @Override
   protected void writeValue(DocumentWriter writer) {
      writer.writeNumber(this.value);
   }
}
