// Stand-in for the DynamicPDF library, which can't be had: only the members this app and the library's three given files call.
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.nio.charset.Charset;
import java.text.Normalizer;

public class Font {
   // Advance widths of ' ' to '~' in 1/1000 em, measured from Liberation Sans (metric-compatible with Helvetica).
   private static final String REGULAR_WIDTHS = "278 278 355 556 556 889 667 191 333 333 389 584 278 333 278 278 556 556 556 556 556 556 556 556 556 556 278 278 584 584 584 556 1015 667 667 722 722 667 611 778 722 278 500 667 556 833 722 778 667 778 722 667 611 722 667 944 667 667 611 278 278 278 469 556 333 556 556 500 556 556 278 556 556 222 222 500 222 833 556 556 556 556 333 500 278 556 500 722 500 500 500 334 260 334 584";
   private static final String BOLD_WIDTHS = "278 333 474 556 556 889 722 238 333 333 389 584 278 333 278 278 556 556 556 556 556 556 556 556 556 556 333 333 584 584 584 611 975 722 722 722 722 667 611 778 722 278 556 722 611 833 722 778 667 778 722 667 611 722 667 944 667 667 611 333 278 333 584 556 333 556 611 556 611 556 333 611 611 278 278 556 278 889 611 611 611 611 389 556 333 611 556 778 556 556 500 389 280 389 584";
   private static final Font HELVETICA = new Font("Helvetica", REGULAR_WIDTHS);
   private static final Font HELVETICA_BOLD = new Font("Helvetica-Bold", BOLD_WIDTHS);
   private static final Font HELVETICA_OBLIQUE = new Font("Helvetica-Oblique", REGULAR_WIDTHS);
   private static final Font HELVETICA_BOLD_OBLIQUE = new Font("Helvetica-BoldOblique", BOLD_WIDTHS);
   // Adobe's Simplified Chinese font that PDF viewers supply, written as UCS-2 through a Type0 font.
   private static final Font SINOTYPE_SONG_LIGHT = new Font("STSong-Light", null);

   private final String baseFont;
   private final int[] widths;

   private Font(String baseFont, String widths) {
      this.baseFont = baseFont;
      if (widths == null) {
         this.widths = null;
      } else {
         String[] values = widths.split(" ");
         this.widths = new int[values.length];
         for (int i = 0; i < values.length; i++) {
            this.widths[i] = Integer.parseInt(values[i]);
         }
      }
   }

   public static Font getHelvetica() {
      return HELVETICA;
   }

   public static Font getHelveticaBold() {
      return HELVETICA_BOLD;
   }

   public static Font getHelveticaOblique() {
      return HELVETICA_OBLIQUE;
   }

   public static Font getHelveticaBoldOblique() {
      return HELVETICA_BOLD_OBLIQUE;
   }

   public static Font getSinoTypeSongLight() {
      return SINOTYPE_SONG_LIGHT;
   }

   public float getTextWidth(String text, float fontSize) {
      float total = 0;
      for (int i = 0; i < text.length(); i++) {
         total += this.width(text.charAt(i));
      }
      return total * fontSize / 1000;
   }

   // An accented letter takes its base letter's width; other characters out of the table take an average one.
   private int width(char c) {
      if (this.widths == null) {
         return c >= 0x2E80 ? 1000 : 500;
      }
      if (Character.isSpaceChar(c)) {
         c = ' ';
      } else if (c > '~') {
         c = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0);
      }
      return c >= ' ' && c <= '~' ? this.widths[c - ' '] : 556;
   }

   // The bytes of a text in this font's encoding: WinAnsi, or UCS-2 for the Chinese font.
   public byte[] encode(String text) {
      return text.getBytes(Charset.forName(this.widths == null ? "UTF-16BE" : "windows-1252"));
   }

   // Writes this font as object id (and its descriptor as id + 1 for the Chinese font); returns the objects used.
   int write(DocumentWriter writer, int id) {
      writer.beginObject(id);
      writer.writeDictionaryOpen();
      writer.writeName("Type");
      writer.writeName("Font");
      writer.writeName("BaseFont");
      writer.writeName(this.baseFont);
      writer.writeName("Subtype");
      if (this.widths != null) {
         writer.writeName("Type1");
         writer.writeName("Encoding");
         writer.writeName("WinAnsiEncoding");
         writer.writeDictionaryClose();
         writer.endObject();
         return 1;
      }
      writer.writeName("Type0");
      writer.writeName("Encoding");
      writer.writeName("UniGB-UCS2-H");
      writer.writeName("DescendantFonts");
      writer.writeOperator("[<< /Type /Font /Subtype /CIDFontType0 /BaseFont /" + this.baseFont
            + " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /DW 1000 /W [1 95 500] /FontDescriptor");
      writer.writeReference(id + 1);
      writer.writeOperator(">>]");
      writer.writeDictionaryClose();
      writer.endObject();
      writer.beginObject(id + 1);
      writer.writeOperator("<< /Type /FontDescriptor /FontName /" + this.baseFont
            + " /Flags 4 /FontBBox [0 -200 1000 900] /ItalicAngle 0 /Ascent 900 /Descent -200 /CapHeight 700 /StemV 80 >>");
      writer.endObject();
      return 2;
   }
}
