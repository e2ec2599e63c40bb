/*
 * Supplies shared tag-type objects, each built lazily from one entry of a static name table, plus
 * a lookup that turns a tag name into the shared object when it matches a known name. Each public
 * getter checks its own static field, creates the instance on the first call and returns that same
 * object afterwards. forName uses the name's first character to pick a small set of candidate
 * entries, compares the name against them and calls the matching getter, so a recognised name
 * always yields the cached instance. The name table is filled during class initialization, before
 * any getter or forName call can read it.
 */
package com.dravomex.dynamicpdf;

public abstract class TagType {
   /**
    * Cache fields, one per shared tag kind; each stays null until its getter is first called and
    * is never reset afterwards.
    */
   private static StandardTagType tableRowTag;
   private static StandardTagType tableDataCellTag;
   private static StandardTagType tableHeaderRowGroupTag;
   private static StandardTagType tableBodyRowGroupTag;
   private static StandardTagType tableFooterRowGroupTag;
   private static StandardTagType spanTag;
   private static StandardTagType quotationTag;
   private static StandardTagType noteTag;
   private static StandardTagType referenceTag;
   private static StandardTagType bibliographyEntryTag;
   private static StandardTagType codeTag;
   private static StandardTagType linkTag;
   private static StandardTagType annotationTag;
   private static StandardTagType rubyTag;
   private static StandardTagType warichuTag;
   private static StandardTagType figureTag;
   private static StandardTagType formulaTag;
   private static StandardTagType formTag;
   /**
    * The only cache field of a different type: getMarkedContentTag builds it as a
    * MarkedContentTagType from the last table entry rather than as a StandardTagType.
    */
   private static MarkedContentTagType markedContentTag;
   private static StandardTagType paragraphTag;
   private static StandardTagType headingTag;
   private static StandardTagType headingLevel1Tag;
   private static StandardTagType headingLevel2Tag;
   private static StandardTagType headingLevel3Tag;
   private static StandardTagType headingLevel4Tag;
   private static StandardTagType headingLevel5Tag;
   private static StandardTagType headingLevel6Tag;
   private static StandardTagType tableTag;
   private static StandardTagType tableHeaderTag;
   private static StandardTagType documentTag;
   private static StandardTagType partTag;
   private static StandardTagType articleTag;
   private static StandardTagType sectionTag;
   private static StandardTagType divisionTag;
   private static StandardTagType blockQuotationTag;
   private static StandardTagType captionTag;
   private static StandardTagType tableOfContentTag;
   private static StandardTagType tableOfContentItemTag;
   private static StandardTagType indexTag;
   private static StandardTagType nonStructuralElementTag;
   private static StandardTagType privateTag;
   private static StandardTagType listTag;
   private static StandardTagType listItemTag;
   private static StandardTagType labelTag;
   private static StandardTagType listBodyTag;
   /**
    * Forty-two names addressed purely by position (0 to 41), and each position is read by exactly
    * one getter, so inserting, removing or reordering an entry silently changes which name every
    * later getter and every forName comparison sees. Each entry passes through toCharArray and
    * then decodeString while the class initializes.
    */
   private static String[] tagNames = new String[]{
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray(""))
   };

   /**
    * Same lazy pattern as the other getters but reads tagNames[41]; forName never returns this
    * instance, so it is reachable only through this getter.
    */
   public static MarkedContentTagType getMarkedContentTag() {
      return markedContentTag == null ? (markedContentTag = new MarkedContentTagType(tagNames[41])) : markedContentTag;
   }

   /**
    * The name must be non-null and non-empty, since charAt(0) is read before any comparison.
    * Matching uses String.equals, so it is exact and case-sensitive. A recognised name returns the
    * cached shared instance; any other name gets a brand-new StandardTagType on every call, so two
    * lookups of the same unknown name give two distinct objects.
    */
   static StandardTagType forName(String name) {
      // The switch only narrows the search: a table entry can match only if it is compared under
      // the case for its own first character, so an entry placed under the wrong letter could
      // never be found and would fall through to a new instance.
      switch (name.charAt(0)) {
         case 'A':
            if (tagNames[14].equals(name)) {
               return getAnnotation();
            } else {
               return tagNames[10].equals(name) ? getArticle() : new StandardTagType(name);
            }
         case 'B':
            if (tagNames[32].equals(name)) {
               return getBibliographyEntry();
            } else {
               return tagNames[16].equals(name) ? getBlockQuotation() : new StandardTagType(name);
            }
         case 'C':
            if (tagNames[25].equals(name)) {
               return getCaption();
            } else {
               return tagNames[18].equals(name) ? getCode() : new StandardTagType(name);
            }
         case 'D':
            if (tagNames[30].equals(name)) {
               return getDivision();
            } else {
               return tagNames[31].equals(name) ? getDocument() : new StandardTagType(name);
            }
         // These initial letters have no shared candidates, so the name is wrapped in a new object
         // without any comparison.
         case 'E':
         case 'G':
         case 'J':
         case 'K':
         case 'M':
         case 'O':
         case 'U':
         case 'V':
            return new StandardTagType(name);
         case 'F':
            if (tagNames[24].equals(name)) {
               return getFigure();
            } else if (tagNames[1].equals(name)) {
               return getForm();
            } else {
               return tagNames[0].equals(name) ? getFormula() : new StandardTagType(name);
            }
         case 'H':
            // Compares against the same literal that getHeading builds its instance from, so a
            // match returns that cached heading object rather than a table-based one.
            if ("".equals(name)) {
               return getHeading();
            } else if (tagNames[26].equals(name)) {
               return getHeadingLevel1();
            } else if (tagNames[36].equals(name)) {
               return getHeadingLevel2();
            } else if (tagNames[23].equals(name)) {
               return getHeadingLevel3();
            } else if (tagNames[37].equals(name)) {
               return getHeadingLevel4();
            } else if (tagNames[28].equals(name)) {
               return getHeadingLevel5();
            } else {
               return tagNames[12].equals(name) ? getHeadingLevel6() : new StandardTagType(name);
            }
         case 'I':
            // Single-candidate cases like this one compare once and otherwise create a new object.
            return tagNames[6].equals(name) ? getIndex() : new StandardTagType(name);
         case 'L':
            if (tagNames[21].equals(name)) {
               return getLabel();
            } else if (tagNames[2].equals(name)) {
               return getLink();
            } else if ("".equals(name)) {
               return getList();
            } else if (tagNames[11].equals(name)) {
               return getListBody();
            } else {
               return tagNames[33].equals(name) ? getListItem() : new StandardTagType(name);
            }
         case 'N':
            if (tagNames[9].equals(name)) {
               return getNonStructuralElement();
            } else {
               return tagNames[7].equals(name) ? getNote() : new StandardTagType(name);
            }
         case 'P':
            // Compared first against the literal that getParagraph uses; only if that fails are
            // the part and private entries tried.
            if ("".equals(name)) {
               return getParagraph();
            } else if (tagNames[17].equals(name)) {
               return getPart();
            } else {
               return tagNames[34].equals(name) ? getPrivate() : new StandardTagType(name);
            }
         case 'Q':
            return tagNames[4].equals(name) ? getQuotation() : new StandardTagType(name);
         case 'R':
            if (tagNames[35].equals(name)) {
               return getReference();
            } else {
               return tagNames[29].equals(name) ? getRuby() : new StandardTagType(name);
            }
         case 'S':
            if (tagNames[19].equals(name)) {
               return getSection();
            } else {
               return tagNames[15].equals(name) ? getSpan() : new StandardTagType(name);
            }
         // The largest group: nine candidates are tried in this fixed order and the first equal
         // entry wins. For example, a name equal to tagNames[20] fails the checks against entries
         // 5, 22, 27, 13, 39 and 40, then returns getTableRow().
         case 'T':
            if (tagNames[5].equals(name)) {
               return getTable();
            } else if (tagNames[22].equals(name)) {
               return getTableBodyRowGroup();
            } else if (tagNames[27].equals(name)) {
               return getTableDataCell();
            } else if (tagNames[13].equals(name)) {
               return getTableFooterRowGroup();
            } else if (tagNames[39].equals(name)) {
               return getTableHeader();
            } else if (tagNames[40].equals(name)) {
               return getTableHeaderRowGroup();
            } else if (tagNames[20].equals(name)) {
               return getTableRow();
            } else if (tagNames[3].equals(name)) {
               return getTableOfContent();
            } else {
               return tagNames[38].equals(name) ? getTableOfContentItem() : new StandardTagType(name);
            }
         case 'W':
            return tagNames[8].equals(name) ? getWarichu() : new StandardTagType(name);
         // Reached for any first character without its own case, including lowercase letters and
         // digits; the name is wrapped in a fresh object.
         default:
            return new StandardTagType(name);
      }
   }

   /**
    * Lazy singleton: forName's 'A' branch calls this on a match with tagNames[14], so both paths
    * share one object.
    */
   public static StandardTagType getAnnotation() {
      return annotationTag == null ? (annotationTag = new StandardTagType(tagNames[14])) : annotationTag;
   }

   /**
    * Built from tagNames[10], the second candidate forName checks for names beginning with 'A'.
    */
   public static StandardTagType getArticle() {
      return articleTag == null ? (articleTag = new StandardTagType(tagNames[10])) : articleTag;
   }

   public static StandardTagType getBibliographyEntry() {
      return bibliographyEntryTag == null ? (bibliographyEntryTag = new StandardTagType(tagNames[32])) : bibliographyEntryTag;
   }

   public static StandardTagType getBlockQuotation() {
      return blockQuotationTag == null ? (blockQuotationTag = new StandardTagType(tagNames[16])) : blockQuotationTag;
   }

   public static StandardTagType getCaption() {
      return captionTag == null ? (captionTag = new StandardTagType(tagNames[25])) : captionTag;
   }

   public static StandardTagType getCode() {
      return codeTag == null ? (codeTag = new StandardTagType(tagNames[18])) : codeTag;
   }

   public static StandardTagType getDivision() {
      return divisionTag == null ? (divisionTag = new StandardTagType(tagNames[30])) : divisionTag;
   }

   public static StandardTagType getDocument() {
      return documentTag == null ? (documentTag = new StandardTagType(tagNames[31])) : documentTag;
   }

   /**
    * Built from tagNames[24], the first of the three 'F' candidates forName tries.
    */
   public static StandardTagType getFigure() {
      return figureTag == null ? (figureTag = new StandardTagType(tagNames[24])) : figureTag;
   }

   public static StandardTagType getForm() {
      return formTag == null ? (formTag = new StandardTagType(tagNames[1])) : formTag;
   }

   public static StandardTagType getFormula() {
      return formulaTag == null ? (formulaTag = new StandardTagType(tagNames[0])) : formulaTag;
   }

   /**
    * Unlike most getters, this one builds its instance from a string literal rather than a table
    * entry, and forName compares against that same literal.
    */
   public static StandardTagType getHeading() {
      return headingTag == null ? (headingTag = new StandardTagType("")) : headingTag;
   }

   /**
    * The six heading-level getters each read their own, non-consecutive table position (26, 36,
    * 23, 37, 28, 12 for levels one to six), so the level number cannot be computed from the index.
    */
   public static StandardTagType getHeadingLevel1() {
      return headingLevel1Tag == null ? (headingLevel1Tag = new StandardTagType(tagNames[26])) : headingLevel1Tag;
   }

   public static StandardTagType getHeadingLevel2() {
      return headingLevel2Tag == null ? (headingLevel2Tag = new StandardTagType(tagNames[36])) : headingLevel2Tag;
   }

   public static StandardTagType getHeadingLevel3() {
      return headingLevel3Tag == null ? (headingLevel3Tag = new StandardTagType(tagNames[23])) : headingLevel3Tag;
   }

   public static StandardTagType getHeadingLevel4() {
      return headingLevel4Tag == null ? (headingLevel4Tag = new StandardTagType(tagNames[37])) : headingLevel4Tag;
   }

   public static StandardTagType getHeadingLevel5() {
      return headingLevel5Tag == null ? (headingLevel5Tag = new StandardTagType(tagNames[28])) : headingLevel5Tag;
   }

   public static StandardTagType getHeadingLevel6() {
      return headingLevel6Tag == null ? (headingLevel6Tag = new StandardTagType(tagNames[12])) : headingLevel6Tag;
   }

   public static StandardTagType getIndex() {
      return indexTag == null ? (indexTag = new StandardTagType(tagNames[6])) : indexTag;
   }

   public static StandardTagType getLabel() {
      return labelTag == null ? (labelTag = new StandardTagType(tagNames[21])) : labelTag;
   }

   public static StandardTagType getLink() {
      return linkTag == null ? (linkTag = new StandardTagType(tagNames[2])) : linkTag;
   }

   /**
    * Like getHeading, this uses a literal instead of a table entry.
    */
   public static StandardTagType getList() {
      return listTag == null ? (listTag = new StandardTagType("")) : listTag;
   }

   public static StandardTagType getListBody() {
      return listBodyTag == null ? (listBodyTag = new StandardTagType(tagNames[11])) : listBodyTag;
   }

   public static StandardTagType getListItem() {
      return listItemTag == null ? (listItemTag = new StandardTagType(tagNames[33])) : listItemTag;
   }

   public static StandardTagType getNonStructuralElement() {
      return nonStructuralElementTag == null ? (nonStructuralElementTag = new StandardTagType(tagNames[9])) : nonStructuralElementTag;
   }

   public static StandardTagType getNote() {
      return noteTag == null ? (noteTag = new StandardTagType(tagNames[7])) : noteTag;
   }

   /**
    * Also built from a literal rather than from tagNames.
    */
   public static StandardTagType getParagraph() {
      return paragraphTag == null ? (paragraphTag = new StandardTagType("")) : paragraphTag;
   }

   public static StandardTagType getPart() {
      return partTag == null ? (partTag = new StandardTagType(tagNames[17])) : partTag;
   }

   public static StandardTagType getPrivate() {
      return privateTag == null ? (privateTag = new StandardTagType(tagNames[34])) : privateTag;
   }

   public static StandardTagType getQuotation() {
      return quotationTag == null ? (quotationTag = new StandardTagType(tagNames[4])) : quotationTag;
   }

   public static StandardTagType getReference() {
      return referenceTag == null ? (referenceTag = new StandardTagType(tagNames[35])) : referenceTag;
   }

   public static StandardTagType getRuby() {
      return rubyTag == null ? (rubyTag = new StandardTagType(tagNames[29])) : rubyTag;
   }

   public static StandardTagType getSection() {
      return sectionTag == null ? (sectionTag = new StandardTagType(tagNames[19])) : sectionTag;
   }

   public static StandardTagType getSpan() {
      return spanTag == null ? (spanTag = new StandardTagType(tagNames[15])) : spanTag;
   }

   /**
    * Built from tagNames[5], the first entry forName compares for names beginning with 'T'.
    */
   public static StandardTagType getTable() {
      return tableTag == null ? (tableTag = new StandardTagType(tagNames[5])) : tableTag;
   }

   public static StandardTagType getTableBodyRowGroup() {
      return tableBodyRowGroupTag == null ? (tableBodyRowGroupTag = new StandardTagType(tagNames[22])) : tableBodyRowGroupTag;
   }

   public static StandardTagType getTableDataCell() {
      return tableDataCellTag == null ? (tableDataCellTag = new StandardTagType(tagNames[27])) : tableDataCellTag;
   }

   public static StandardTagType getTableFooterRowGroup() {
      return tableFooterRowGroupTag == null ? (tableFooterRowGroupTag = new StandardTagType(tagNames[13])) : tableFooterRowGroupTag;
   }

   public static StandardTagType getTableHeader() {
      return tableHeaderTag == null ? (tableHeaderTag = new StandardTagType(tagNames[39])) : tableHeaderTag;
   }

   public static StandardTagType getTableHeaderRowGroup() {
      return tableHeaderRowGroupTag == null ? (tableHeaderRowGroupTag = new StandardTagType(tagNames[40])) : tableHeaderRowGroupTag;
   }

   public static StandardTagType getTableOfContent() {
      return tableOfContentTag == null ? (tableOfContentTag = new StandardTagType(tagNames[3])) : tableOfContentTag;
   }

   public static StandardTagType getTableOfContentItem() {
      return tableOfContentItemTag == null ? (tableOfContentItemTag = new StandardTagType(tagNames[38])) : tableOfContentItemTag;
   }

   public static StandardTagType getTableRow() {
      return tableRowTag == null ? (tableRowTag = new StandardTagType(tagNames[20])) : tableRowTag;
   }

   /**
    * Built from tagNames[8], the only candidate under forName's 'W' case.
    */
   public static StandardTagType getWarichu() {
      return warichuTag == null ? (warichuTag = new StandardTagType(tagNames[8])) : warichuTag;
   }

   // XOR-decodes the characters in place with a repeating five-value key.
   private static String decodeString(char[] chars) {
      // Rewrites the supplied array in place and builds the result from it afterwards, so the
      // caller's array no longer holds its input. The key position restarts at zero for every
      // string. Because XOR is its own inverse, running the same array through twice would restore
      // the starting characters.
      int length = chars.length;
      int index = 0;

      while (length > index) {
         char current = chars[index];
         int key;
         // The key depends only on index % 5: positions 0, 5 and 10 use 66, while position 7 gives
         // 7 % 5 = 2 and so uses 3.
         switch (index % 5) {
            case 0:
               key = 66;
               break;
            case 1:
               key = 27;
               break;
            case 2:
               key = 3;
               break;
            case 3:
               key = 31;
               break;
            default:
               key = 60;
         }

         chars[index] = (char)(current ^ key);
         index++;
      }

      // Interning returns the canonical String instance, so equal table names are one shared
      // object.
      return new String(chars).intern();
   }

   /**
    * A string of length one has its single character XORed with 60 here; decodeString then XORs
    * position 0 with 66, so such a character ends up XORed with 60 ^ 66 = 126 in total. Longer
    * strings are passed on unchanged.
    */
   private static char[] toCharArray(String text) {
      char[] chars = text.toCharArray();
      if (chars.length < 2) {
         chars[0] = (char)(chars[0] ^ 60);
      }

      return chars;
   }

   /**
    * Default answer for every tag type; the method is package-private and not final, so a subclass
    * in this package can override it.
    */
   boolean isContainer() {
      return false;
   }
}
