// Stand-in for the DynamicPDF library, which can't be had: only the members this app and the library's three given files call.
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.Font;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

// The content stream of one page, with the fonts and images it uses. Places are taken from the top left
// corner inside the margin, y down, and turned into PDF's coordinates, from the bottom left, y up.
public class PageWriter extends DocumentWriter {
   private final float left;
   private final float top;
   private final List<Font> fonts = new ArrayList<Font>();
   private final List<byte[]> images = new ArrayList<byte[]>();

   public PageWriter(float left, float top) {
      this.left = left;
      this.top = top;
   }

   public float x(float x) {
      return this.left + x;
   }

   public float y(float y) {
      return this.top - y;
   }

   // The page's resource name of the font.
   public String font(Font font) {
      if (!this.fonts.contains(font)) {
         this.fonts.add(font);
      }
      return "F" + this.fonts.indexOf(font);
   }

   // Keeps an image XObject of 8-bit RGB pixels and gives its resource name.
   public String image(int width, int height, byte[] rgb) {
      ByteArrayOutputStream deflated = new ByteArrayOutputStream();
      try {
         DeflaterOutputStream deflater = new DeflaterOutputStream(deflated);
         deflater.write(rgb);
         deflater.close();
      } catch (java.io.IOException e) {
         throw new IllegalStateException(e);
      }
      DocumentWriter image = new DocumentWriter();
      image.writeRaw("<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
            + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode ");
      image.writeStream(deflated.toByteArray());
      this.images.add(image.toByteArray());
      return "Im" + (this.images.size() - 1);
   }

   public List<Font> getFonts() {
      return this.fonts;
   }

   public List<byte[]> getImages() {
      return this.images;
   }
}
