// Stand-in for the DynamicPDF library, which can't be had: only the members this app and the library's three given files call.
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.VAlign;
import com.dravomex.dynamicpdf.io.PageWriter;

import java.util.ArrayList;
import java.util.List;

// Text in a box: wrapped at spaces to the box's width, lines of 1.2 times the font size, as many as
// the height holds (at least one), aligned in the box.
public class Label extends PageElement {
   private String text;
   private final Font font;
   private final float fontSize;
   private final TextAlign align;
   private VAlign vAlign = VAlign.TOP;
   private Color textColor;

   public Label(String text, float x, float y, float width, float height, Font font, float fontSize, TextAlign align) {
      super(x, y, width, height);
      this.text = text;
      this.font = font;
      this.fontSize = fontSize;
      this.align = align;
   }

   public void setText(String text) {
      this.text = text;
   }

   public void setTextColor(Color textColor) {
      this.textColor = textColor;
   }

   public void setVAlign(VAlign vAlign) {
      this.vAlign = vAlign;
   }

   @Override
   public void draw(PageWriter writer) {
      if (this.text == null || this.text.length() == 0) {
         return;
      }
      List<String> lines = new ArrayList<String>();
      List<Boolean> wrapped = new ArrayList<Boolean>();
      for (String paragraph : this.text.split("\r?\n", -1)) {
         String line = null;
         for (String word : paragraph.split(" ", -1)) {
            String longer = line == null ? word : line + " " + word;
            if (line != null && this.font.getTextWidth(longer, this.fontSize) > this.width) {
               lines.add(line);
               wrapped.add(true);
               longer = word;
            }
            line = longer;
         }
         lines.add(line);
         wrapped.add(false);
      }
      float leading = this.fontSize * 1.2f;
      int count = Math.max(1, Math.min(lines.size(), (int)(this.height / leading)));
      float top = this.y;
      if (this.vAlign == VAlign.CENTER) {
         top += (this.height - count * leading) / 2;
      } else if (this.vAlign == VAlign.BOTTOM) {
         top += this.height - count * leading;
      }
      writer.writeOperator("q");
      if (this.textColor != null) {
         this.textColor.draw(writer, true);
      }
      writer.writeOperator("BT");
      writer.writeName(writer.font(this.font));
      writer.writeNumber(this.fontSize);
      writer.writeOperator("Tf");
      for (int index = 0; index < count; index++) {
         String line = lines.get(index);
         float spare = this.width - this.font.getTextWidth(line, this.fontSize);
         int spaces = line.length() - line.replace(" ", "").length();
         float offset = this.align == TextAlign.RIGHT ? spare : this.align == TextAlign.CENTER ? spare / 2 : 0;
         // Justified lines, the last of each paragraph aside, stretch their spaces to the width.
         writer.writeNumber(this.align == TextAlign.JUSTIFY && wrapped.get(index) && spaces > 0 ? spare / spaces : 0);
         writer.writeOperator("Tw 1 0 0 1");
         writer.writeNumber(writer.x(this.x + offset));
         writer.writeNumber(writer.y(top + index * leading + this.fontSize));
         writer.writeOperator("Tm");
         writer.writeString(this.font.encode(line));
         writer.writeOperator("Tj\n");
      }
      writer.writeOperator("ET Q\n");
   }
}
