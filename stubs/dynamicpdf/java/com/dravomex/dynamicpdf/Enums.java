// Stand-in for the DynamicPDF library, which can't be had: only the members this app and the library's three given files call.
package com.dravomex.dynamicpdf;

public class Enums {
   // Stays 0: UserPropertyList reads it as a guard that never holds.
   static int controlFlag = 0;
}
