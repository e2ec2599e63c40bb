// Stand-in for the DynamicPDF library, which can't be had: only the members this app and the library's three given files call.
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public class BooleanUserProperty extends UserProperty {
   private final boolean value;

   public BooleanUserProperty(String name, boolean value, String formattedValue, boolean hidden) {
      super(name, formattedValue, hidden);
      this.value = value;
   }

   @Override
   protected void writeValue(DocumentWriter writer) {
      writer.writeBoolean(this.value);
   }
}
