// Stand-in for the DynamicPDF library, which can't be had: only the members this app and the library's three given files call.
package com.dravomex.dynamicpdf;

public enum TextAlign {
   LEFT, CENTER, RIGHT, JUSTIFY
}
