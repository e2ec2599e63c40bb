// Stand-in for the DynamicPDF library, which can't be had: only the members this app and the library's three given files call.
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public abstract class AttributeType {
   public abstract AttributeOwner getOwner();

   public abstract int getCount();

   public abstract void write(DocumentWriter writer);
}
