// Stand-in for the DynamicPDF library, which can't be had: only the members this app and the library's three given files call.
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.nio.charset.Charset;

public abstract class Action {
   protected static byte[] typeKey = "Type".getBytes(Charset.forName("US-ASCII"));

   public abstract void draw(DocumentWriter writer);
}
