/*
 * Collects the elements of one report page and, when drawn, renders them in the order they were
 * added onto a new page of the shared PdfDocument.
 */
package com.torbevia.pdf;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.util.ArrayList;

public class PdfPage {

    private ArrayList<Element> elements = new ArrayList<Element>();
    private PdfDocument document = null;
    private int pageIndex = 0;

    public PdfPage(PdfDocument document, int pageIndex) {
        this.document = document;
        this.pageIndex = pageIndex;
    }

    public ArrayList<Element> getElements() {
        return this.elements;
    }

    /**
     * Starts and finishes its page within the call, since PdfDocument allows only one open page at
     * a time.
     */
    public void draw() {
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, this.pageIndex).create();
        PdfDocument.Page page = this.document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        for (int i = 0; i < this.elements.size(); i++)
            this.elements.get(i).draw(canvas);
        this.document.finishPage(page);
    }
}
