// Stand-in for the DynamicPDF library, which can't be had: only the members this app and the library's three given files call.
package com.dravomex.dynamicpdf.io;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

// Writes PDF syntax, each token followed by a space: objects of a file, or the operators of a content stream.
public class DocumentWriter {
   private static final Charset LATIN_1 = Charset.forName("ISO-8859-1");
   private final ByteArrayOutputStream out = new ByteArrayOutputStream();
   private final Map<Integer, Integer> offsets = new HashMap<Integer, Integer>();

   public void writeName(byte name) {
      this.writeName(new byte[]{name});
   }

   // Bytes outside the printable range and PDF delimiters are written as #xx.
   public void writeName(byte[] name) {
      this.out.write('/');
      for (byte b : name) {
         if (b > 32 && b < 127 && "#/()<>[]{}%".indexOf(b) < 0) {
            this.out.write(b);
         } else {
            this.writeRaw(String.format("#%02X", b & 0xFF));
         }
      }
      this.out.write(' ');
   }

   public void writeName(String name) {
      this.writeName(name.getBytes(LATIN_1));
   }

   public void writeDictionaryOpen() {
      this.writeOperator("<<");
   }

   public void writeDictionaryClose() {
      this.writeOperator(">>");
   }

   public void writeArrayOpen() {
      this.writeOperator("[");
   }

   public void writeArrayClose() {
      this.writeOperator("]");
   }

   // A text string: Latin-1 when every character fits, else UTF-16BE after its byte order mark.
   public void writeText(String text) {
      if (LATIN_1.newEncoder().canEncode(text)) {
         this.writeString(text.getBytes(LATIN_1));
      } else {
         byte[] utf16 = text.getBytes(Charset.forName("UTF-16BE"));
         byte[] marked = new byte[utf16.length + 2];
         marked[0] = (byte)0xFE;
         marked[1] = (byte)0xFF;
         System.arraycopy(utf16, 0, marked, 2, utf16.length);
         this.writeString(marked);
      }
   }

   // A literal string of raw bytes.
   public void writeString(byte[] bytes) {
      this.out.write('(');
      for (byte b : bytes) {
         if (b == '(' || b == ')' || b == '\\') {
            this.out.write('\\');
            this.out.write(b);
         } else if (b >= 0 && b < 32) {
            this.writeRaw(String.format("\\%03o", b));
         } else {
            this.out.write(b);
         }
      }
      this.writeOperator(")");
   }

   public void writeNumber(float value) {
      String text = new BigDecimal(value).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
      this.writeOperator(text.equals("-0") ? "0" : text);
   }

   public void writeBoolean(boolean value) {
      this.writeOperator(String.valueOf(value));
   }

   public void writeReference(int id) {
      this.writeOperator(id + " 0 R");
   }

   public void writeOperator(String operator) {
      this.writeRaw(operator + " ");
   }

   public void writeRaw(String text) {
      this.writeBytes(text.getBytes(LATIN_1));
   }

   public void writeBytes(byte[] bytes) {
      this.out.write(bytes, 0, bytes.length);
   }

   public void beginObject(int id) {
      this.offsets.put(id, this.out.size());
      this.writeRaw(id + " 0 obj\n");
   }

   public void endObject() {
      this.writeRaw("\nendobj\n");
   }

   // Ends the open dictionary with the stream's length, then writes the stream.
   public void writeStream(byte[] data) {
      this.writeName("Length");
      this.writeNumber(data.length);
      this.writeDictionaryClose();
      this.writeRaw("\nstream\n");
      this.writeBytes(data);
      this.writeRaw("\nendstream");
   }

   // The cross-reference table of objects 1 to count - 1 and the trailer.
   public void writeTrailer(int count, int root, int info) {
      int start = this.out.size();
      this.writeRaw("xref\n0 " + count + "\n0000000000 65535 f \n");
      for (int id = 1; id < count; id++) {
         this.writeRaw(String.format("%010d 00000 n \n", this.offsets.get(id)));
      }
      this.writeRaw("trailer\n<< /Size " + count + " /Root " + root + " 0 R /Info " + info + " 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
   }

   public byte[] toByteArray() {
      return this.out.toByteArray();
   }
}
