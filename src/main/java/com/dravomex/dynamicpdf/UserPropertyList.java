/*
 * Collects float, string and boolean user properties in a growable array, in the order they are
 * added, and writes them as a dictionary whose array holds each entry's own serialized form. Every
 * add overload wraps its arguments in the matching property class and goes through addEntry, which
 * keeps count as the next free slot. Overloads that omit them pass null for formattedValue and
 * false for hidden. getCount reports how many entries have been added, and getOwner always reports
 * USERPROPERTIES.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public class UserPropertyList extends AttributeType {
   private static byte[] propertiesKey = new byte[0];
   private UserProperty[] entries = null;
   private int count = 0;

   public UserPropertyList() {
      // Starts with room for two entries; addEntry grows it as needed.
      this.entries = new UserProperty[2];
   }

   @Override
   public AttributeOwner getOwner() {
      return AttributeOwner.USERPROPERTIES;
   }

   /**
    * Doubles the capacity when full, so the third add grows it from 2 to 4 and the fifth from 4 to
    * 8. arraycopy keeps the existing order, and nothing ever removes an entry.
    */
   private void addEntry(UserProperty entry) {
      if (this.count == this.entries.length) {
         UserProperty[] grown = new UserProperty[this.entries.length * 2];
         System.arraycopy(this.entries, 0, grown, 0, this.entries.length);
         this.entries = grown;
      }

      this.entries[this.count++] = entry;
   }

   @Override
   public int getCount() {
      return this.count;
   }

   @Override
   public void write(DocumentWriter writer) {
      writer.writeDictionaryOpen();
      writer.writeName((byte)79);
      writer.writeName(propertiesKey);
      writer.writeName((byte)80);
      writer.writeArrayOpen();
      int index = 0;
      if (Enums.controlFlag != 0 || index < this.count) {
         do {
            // Each entry serializes itself, in insertion order, inside the array opened just
            // above.
            this.entries[index].write(writer);
            ++index;
         } while (index < this.count);
      }

      writer.writeArrayClose();
      writer.writeDictionaryClose();
   }

   /**
    * The shortest overloads of each kind forward null for formattedValue and false for hidden.
    */
   public void add(String name, float value) {
      this.addEntry(new FloatUserProperty(name, value, null, false));
   }

   public void add(String name, float value, String formattedValue) {
      this.addEntry(new FloatUserProperty(name, value, formattedValue, false));
   }

   public void add(String name, float value, String formattedValue, boolean hidden) {
      this.addEntry(new FloatUserProperty(name, value, formattedValue, hidden));
   }

   public void add(String name, String value) {
      this.addEntry(new StringUserProperty(name, value, null, false));
   }

   public void add(String name, String value, String formattedValue) {
      this.addEntry(new StringUserProperty(name, value, formattedValue, false));
   }

   public void add(String name, String value, String formattedValue, boolean hidden) {
      this.addEntry(new StringUserProperty(name, value, formattedValue, hidden));
   }

   public void add(String name, boolean value) {
      this.addEntry(new BooleanUserProperty(name, value, null, false));
   }

   public void add(String name, boolean value, String formattedValue) {
      this.addEntry(new BooleanUserProperty(name, value, formattedValue, false));
   }

   public void add(String name, boolean value, String formattedValue, boolean hidden) {
      this.addEntry(new BooleanUserProperty(name, value, formattedValue, hidden));
   }
}
