/*
 * Holds one URL string and writes it through DocumentWriter as a dictionary: a leading name, then
 * a fixed run of keys including the inherited typeKey, then the URL as text.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public class UrlAction extends Action {
   private static byte[] urlKeyBytes = new byte[0];
   private static byte[] nullBytes = new byte[0];
   private String url;

   public UrlAction(String url) {
      this.url = url;
   }

   @Override
   public void draw(DocumentWriter writer) {
      writer.writeName((byte)65);
      writer.writeDictionaryOpen();
      writer.writeName(typeKey);
      writer.writeName(urlKeyBytes);
      writer.writeName((byte)83);
      writer.writeName(nullBytes);
      writer.writeName(nullBytes);
      // The field is read only here, so the last setURL value before drawing is the one written.
      writer.writeText(this.url);
      writer.writeDictionaryClose();
   }

   public String getURL() {
      return this.url;
   }

   public void setURL(String url) {
      this.url = url;
   }
}
