// Stand-in for the DynamicPDF library, which can't be had: only the members this app and the library's three given files call.
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public abstract class UserProperty {
   private final String name;
   private final String formattedValue;
   private final boolean hidden;

   protected UserProperty(String name, String formattedValue, boolean hidden) {
      this.name = name;
      this.formattedValue = formattedValue;
      this.hidden = hidden;
   }

   // A user property dictionary: name N, value V, formatted value F, hidden H.
   void write(DocumentWriter writer) {
      writer.writeDictionaryOpen();
      writer.writeName((byte)'N');
      writer.writeText(this.name);
      writer.writeName((byte)'V');
      this.writeValue(writer);
      if (this.formattedValue != null) {
         writer.writeName((byte)'F');
         writer.writeText(this.formattedValue);
      }
      if (this.hidden) {
         writer.writeName((byte)'H');
         writer.writeBoolean(true);
      }
      writer.writeDictionaryClose();
   }

   protected abstract void writeValue(DocumentWriter writer);
}
