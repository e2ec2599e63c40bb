// Stand-in for the DynamicPDF library, which can't be had: only the members this app and the library's three given files call.
package com.dravomex.dynamicpdf.pageelements;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravomex.dynamicpdf.io.PageWriter;

public class Image extends PageElement {
   private int pixelWidth;
   private int pixelHeight;
   private byte[] rgb;

   // Decodes the image (GIF, PNG, JPEG); drawn at one point a pixel until setBounds. Undecodable data draws nothing.
   public Image(byte[] data, float x, float y) {
      super(x, y, 0, 0);
      Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
      if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
         return;
      }
      this.pixelWidth = bitmap.getWidth();
      this.pixelHeight = bitmap.getHeight();
      this.width = this.pixelWidth;
      this.height = this.pixelHeight;
      int[] pixels = new int[this.pixelWidth * this.pixelHeight];
      bitmap.getPixels(pixels, 0, this.pixelWidth, 0, 0, this.pixelWidth, this.pixelHeight);
      // Transparency is laid over white; a wholly transparent image draws nothing.
      byte[] rgb = new byte[pixels.length * 3];
      boolean shows = false;
      for (int i = 0; i < pixels.length; i++) {
         int alpha = pixels[i] >>> 24;
         shows |= alpha != 0;
         for (int shift = 16, k = 0; k < 3; shift -= 8, k++) {
            int component = pixels[i] >> shift & 0xFF;
            rgb[i * 3 + k] = (byte)((component * alpha + 255 * (255 - alpha)) / 255);
         }
      }
      this.rgb = shows ? rgb : null;
   }

   public void setBounds(float width, float height) {
      this.width = width;
      this.height = height;
   }

   @Override
   public void draw(PageWriter writer) {
      if (this.rgb == null) {
         return;
      }
      String name = writer.image(this.pixelWidth, this.pixelHeight, this.rgb);
      writer.writeOperator("q");
      writer.writeNumber(this.width);
      writer.writeOperator("0 0");
      writer.writeNumber(this.height);
      writer.writeNumber(writer.x(this.x));
      writer.writeNumber(writer.y(this.y + this.height));
      writer.writeOperator("cm");
      writer.writeName(name);
      writer.writeOperator("Do Q\n");
   }
}
