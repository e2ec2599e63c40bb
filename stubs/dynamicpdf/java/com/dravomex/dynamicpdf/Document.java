// Stand-in for the DynamicPDF library, which can't be had: only the members this app and the library's three given files call.
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.PageElement;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Document {
   private static final int CATALOG = 1;
   private static final int PAGES = 2;
   private static final int INFO = 3;
   private final List<Page> pages = new ArrayList<Page>();
   private String creator;
   private String author;
   private String title;

   public List<Page> getPages() {
      return this.pages;
   }

   public void setCreator(String creator) {
      this.creator = creator;
   }

   public void setAuthor(String author) {
      this.author = author;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   // Writes the document as a PDF 1.4 file. Objects: 1 catalog, 2 page tree, 3 information, then one per page.
   public void draw(String filePath) throws IOException {
      DocumentWriter writer = new DocumentWriter();
      writer.writeRaw("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
      int next = INFO + 1 + this.pages.size();
      Map<Font, Integer> fontIds = new HashMap<Font, Integer>();
      for (int index = 0; index < this.pages.size(); index++) {
         PageDimensions dimensions = this.pages.get(index).getDimensions();
         PageWriter content = new PageWriter(dimensions.margin, dimensions.getHeight() - dimensions.margin);
         for (PageElement element : this.pages.get(index).getElements()) {
            element.draw(content);
         }
         int contentId = next++;
         writer.beginObject(contentId);
         writer.writeDictionaryOpen();
         writer.writeStream(content.toByteArray());
         writer.endObject();
         for (Font font : content.getFonts()) {
            if (!fontIds.containsKey(font)) {
               fontIds.put(font, next);
               next += font.write(writer, next);
            }
         }
         int firstImage = next;
         for (byte[] image : content.getImages()) {
            writer.beginObject(next++);
            writer.writeBytes(image);
            writer.endObject();
         }
         writer.beginObject(INFO + 1 + index);
         writer.writeRaw("<< /Type /Page /Parent " + PAGES + " 0 R /MediaBox [0 0 ");
         writer.writeNumber(dimensions.getWidth());
         writer.writeNumber(dimensions.getHeight());
         writer.writeRaw("] /Contents " + contentId + " 0 R /Resources << /Font << ");
         for (Font font : content.getFonts()) {
            writer.writeName(content.font(font));
            writer.writeReference(fontIds.get(font));
         }
         writer.writeRaw(">> /XObject << ");
         for (int image = 0; image < content.getImages().size(); image++) {
            writer.writeName("Im" + image);
            writer.writeReference(firstImage + image);
         }
         writer.writeRaw(">> >> >>");
         writer.endObject();
      }
      writer.beginObject(CATALOG);
      writer.writeRaw("<< /Type /Catalog /Pages " + PAGES + " 0 R >>");
      writer.endObject();
      writer.beginObject(PAGES);
      writer.writeRaw("<< /Type /Pages /Count " + this.pages.size() + " /Kids [ ");
      for (int index = 0; index < this.pages.size(); index++) {
         writer.writeReference(INFO + 1 + index);
      }
      writer.writeRaw("] >>");
      writer.endObject();
      writer.beginObject(INFO);
      writer.writeDictionaryOpen();
      this.writeInfo(writer, "Creator", this.creator);
      this.writeInfo(writer, "Author", this.author);
      this.writeInfo(writer, "Title", this.title);
      writer.writeDictionaryClose();
      writer.endObject();
      writer.writeTrailer(next, CATALOG, INFO);
      OutputStream file = new FileOutputStream(filePath);
      try {
         file.write(writer.toByteArray());
      } finally {
         file.close();
      }
   }

   private void writeInfo(DocumentWriter writer, String key, String value) {
      if (value != null) {
         writer.writeName(key);
         writer.writeText(value);
      }
   }
}
