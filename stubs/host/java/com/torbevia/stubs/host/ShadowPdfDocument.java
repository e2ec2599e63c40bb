// Stand-in for the host's PdfDocument (android.graphics.pdf), which Robolectric can't run: its
// startPage throws "document is closed!" as there is no native PDF library. This shadow hands out
// pages whose canvas (PageCanvas, below) turns what they draw into PDF content without rasterising,
// so it works in Robolectric's LEGACY graphics mode, and writeTo writes those pages as a PDF 1.4
// file: Helvetica text, rectangles, lines and images, content streams left uncompressed.
// Registered for every test run in src/test/resources/robolectric.properties.
package com.torbevia.stubs.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.zip.DeflaterOutputStream;

/**
 * Collects each page's drawing as PDF operators while the page is open, and builds the whole file
 * only when writeTo runs. startPage creates a PageCanvas and wraps it, with the PageInfo, in a
 * Page built by reflection. finishPage accepts only that current page, so pages are opened and
 * finished one at a time, and it moves the page's canvas and info into the finished lists. pdf()
 * then writes the objects in order, recording each one's byte offset for the cross-reference table
 * that the trailer points to.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    @RealObject
    private PdfDocument realDocument;
    private final List<PdfDocument.PageInfo> pageInfos = new ArrayList<PdfDocument.PageInfo>();
    private final List<PageCanvas> finishedPages = new ArrayList<PageCanvas>();
    private PdfDocument.Page currentPage;
    private PageCanvas currentCanvas;
    private boolean closed;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        throwIfClosed();
        if (currentPage != null)
            throw new IllegalStateException("Previous page not finished!");
        if (pageInfo == null)
            throw new IllegalArgumentException("page cannot be null");
        currentCanvas = new PageCanvas(pageInfo.getPageWidth(), pageInfo.getPageHeight());
        currentPage = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, currentCanvas),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        return currentPage;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        throwIfClosed();
        if (page == null)
            throw new IllegalArgumentException("page cannot be null");
        if (page != currentPage)
            throw new IllegalStateException("invalid page");
        ReflectionHelpers.callInstanceMethod(page, "finish");
        pageInfos.add(page.getInfo());
        finishedPages.add(currentCanvas);
        currentPage = null;
        currentCanvas = null;
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        throwIfClosed();
        return Collections.unmodifiableList(pageInfos);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        throwIfClosed();
        if (currentPage != null)
            throw new IllegalStateException("Current page not finished!");
        if (out == null)
            throw new IllegalArgumentException("out cannot be null!");
        out.write(pdf());
    }

    @Implementation
    protected void close() {
        if (closed)
            return;
        closed = true;
        pageInfos.clear();
        finishedPages.clear();
        currentPage = null;
        currentCanvas = null;
        Object closeGuard = ReflectionHelpers.getField(realDocument, "mCloseGuard");
        if (closeGuard != null)
            ReflectionHelpers.callInstanceMethod(closeGuard, "close");
    }

    private void throwIfClosed() {
        if (closed)
            throw new IllegalStateException("document is closed!");
    }

    /** Objects 1 catalog, 2 page tree, 3 font, then per page: the page, its content, its images. */
    private byte[] pdf() throws IOException {
        List<byte[]> objects = new ArrayList<byte[]>();
        objects.add(null);
        objects.add(null);
        objects.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
        StringBuilder kids = new StringBuilder();
        for (PageCanvas page : finishedPages) {
            int pageObject = objects.size() + 1;
            objects.add(null);
            objects.add(stream("", ascii(page.content.toString())));
            StringBuilder xObjects = new StringBuilder();
            for (int i = 0; i < page.images.size(); i++) {
                PageCanvas.PdfImage image = page.images.get(i);
                objects.add(stream("/Type /XObject /Subtype /Image /Width " + image.width + " /Height " + image.height
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode ", image.deflatedRgb));
                xObjects.append("/Im").append(i + 1).append(' ').append(objects.size()).append(" 0 R ");
            }
            objects.set(pageObject - 1, ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + page.pageWidth + " " + page.pageHeight
                    + "] /Resources << /Font << /F1 3 0 R >> /XObject << " + xObjects + ">> >> /Contents "
                    + (pageObject + 1) + " 0 R >>"));
            kids.append(pageObject).append(" 0 R ");
        }
        objects.set(0, ascii("<< /Type /Catalog /Pages 2 0 R >>"));
        objects.set(1, ascii("<< /Type /Pages /Kids [" + kids + "] /Count " + finishedPages.size() + " >>"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ascii("%PDF-1.4\n"));
        out.write(new byte[] {'%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3, '\n'});
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            out.write(ascii((i + 1) + " 0 obj\n"));
            out.write(objects.get(i));
            out.write(ascii("\nendobj\n"));
        }
        int xrefOffset = out.size();
        out.write(ascii(xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xrefOffset + "\n%%EOF\n"));
        return out.toByteArray();
    }

    private static byte[] stream(String dictionary, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ascii("<< " + dictionary + "/Length " + data.length + " >>\nstream\n"));
        out.write(data);
        out.write(ascii("\nendstream"));
        return out.toByteArray();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The canvas of one page: turns the drawing calls into PDF content, at the current translation. */
    static class PageCanvas extends Canvas {
        /** An image XObject: RGB samples, deflated. */
        static class PdfImage {
            final int width;
            final int height;
            final byte[] deflatedRgb;

            PdfImage(int width, int height, byte[] deflatedRgb) {
                this.width = width;
                this.height = height;
                this.deflatedRgb = deflatedRgb;
            }
        }

        /** Helvetica is about half an em wide per character on average. */
        private static final float AVERAGE_CHAR_WIDTH = 0.5f;
        private static final Charset WIN_ANSI = Charset.forName("windows-1252");

        final int pageWidth;
        final int pageHeight;
        final StringBuilder content = new StringBuilder();
        final List<PdfImage> images = new ArrayList<PdfImage>();
        private final Deque<float[]> saved = new ArrayDeque<float[]>();
        private final CharsetEncoder winAnsi = WIN_ANSI.newEncoder();
        private float translateX = 0;
        private float translateY = 0;

        PageCanvas(int pageWidth, int pageHeight) {
            this.pageWidth = pageWidth;
            this.pageHeight = pageHeight;
        }

        @Override
        public int getWidth() {
            return pageWidth;
        }

        @Override
        public int getHeight() {
            return pageHeight;
        }

        @Override
        public int save() {
            saved.push(new float[] {translateX, translateY});
            return saved.size();
        }

        @Override
        public void restore() {
            if (saved.isEmpty())
                throw new IllegalStateException("Underflow in restore");
            float[] state = saved.pop();
            translateX = state[0];
            translateY = state[1];
        }

        @Override
        public int getSaveCount() {
            return saved.size() + 1;
        }

        @Override
        public void translate(float dx, float dy) {
            translateX += dx;
            translateY += dy;
        }

        /** The whole page, in the current coordinates (text layouts draw only the lines inside it). */
        @Override
        public boolean getClipBounds(Rect bounds) {
            // Returns the page rectangle shifted by the translation and ignores any clip, whereas
            // a real Canvas reports its current clip. At a translation of (0, 300) on a page 800
            // high, this yields top -300 and bottom 500.
            if (bounds != null)
                bounds.set((int) -translateX, (int) -translateY, (int) (pageWidth - translateX), (int) (pageHeight - translateY));
            return true;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            text(text, x, y, paint);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            text(text.substring(start, end), x, y, paint);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            text(text.subSequence(start, end).toString(), x, y, paint);
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            text(new String(text, index, count), x, y, paint);
        }

        @Override
        public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, Paint paint) {
            text(new String(text, index, count), x, y, paint);
        }

        @Override
        public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
            text(text.subSequence(start, end).toString(), x, y, paint);
        }

        @Override
        public void drawRect(Rect rect, Paint paint) {
            drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
        }

        @Override
        public void drawRect(RectF rect, Paint paint) {
            drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            if (invisible(paint))
                return;
            String box = format("%s %s %s %s re", pdfX(left), pdfY(bottom), right - left, bottom - top);
            switch (paint.getStyle()) {
                case STROKE:
                    content.append(strokeStyle(paint)).append(box).append(" S\n");
                    break;
                case FILL_AND_STROKE:
                    content.append(strokeStyle(paint)).append(color(paint, "rg")).append(box).append(" B\n");
                    break;
                default:
                    content.append(color(paint, "rg")).append(box).append(" f\n");
                    break;
            }
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            if (invisible(paint))
                return;
            content.append(strokeStyle(paint))
                    .append(format("%s %s m %s %s l S\n", pdfX(startX), pdfY(startY), pdfX(stopX), pdfY(stopY)));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            image(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight()));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            image(bitmap, src, new RectF(dst));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            image(bitmap, src, dst);
        }

        /** Text at its baseline, placed by the paint's alignment with an approximate width. */
        private void text(String text, float x, float y, Paint paint) {
            StringBuilder literal = new StringBuilder();
            int length = 0;
            for (char c : text.toCharArray()) {
                // Control characters are dropped and characters outside windows-1252 become '?'.
                // The text is always set in Helvetica whatever the paint's typeface, whereas the
                // platform draws glyphs from the typeface it is given.
                if (c < ' ')
                    continue;
                length++;
                if (c == '(' || c == ')' || c == '\\')
                    literal.append('\\').append(c);
                else if (c < 0x80)
                    literal.append(c);
                else if (winAnsi.canEncode(c))
                    literal.append(String.format(Locale.ROOT, "\\%03o", String.valueOf(c).getBytes(WIN_ANSI)[0] & 0xFF));
                else
                    literal.append('?');
            }
            if (length == 0 || invisible(paint))
                return;
            float size = paint.getTextSize();
            // The width is an estimate, not a measurement as on the platform. Ten characters at
            // text size 20 give 10 × 20 × 0.5 = 100, so centred text moves 50 to the left and
            // right-aligned text moves 100, however wide its glyphs really are.
            float width = length * size * AVERAGE_CHAR_WIDTH;
            if (paint.getTextAlign() == Paint.Align.CENTER)
                x -= width / 2;
            else if (paint.getTextAlign() == Paint.Align.RIGHT)
                x -= width;
            content.append("BT /F1 ").append(format("%s", size)).append(" Tf ").append(color(paint, "rg"))
                    .append(format("%s %s Td (", pdfX(x), pdfY(y))).append(literal).append(") Tj ET\n");
        }

        /**
         * The bitmap's src part, scaled into dst, blended over white. A bitmap whose pixels read back
         * all zero (LEGACY graphics keep no pixels) is drawn as a grey frame instead.
         */
        private void image(Bitmap bitmap, Rect src, RectF dst) {
            int width = src.width();
            int height = src.height();
            if (width <= 0 || height <= 0)
                return;
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, src.left, src.top, width, height);
            boolean blank = true;
            for (int pixel : pixels)
                blank &= pixel == 0;
            if (blank) {
                content.append(format("q 0.5 G 0.5 w %s %s %s %s re S Q\n", pdfX(dst.left), pdfY(dst.bottom), dst.width(), dst.height()));
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(bytes)) {
                for (int pixel : pixels) {
                    int alpha = pixel >>> 24;
                    for (int shift = 16; shift >= 0; shift -= 8)
                        deflater.write((((pixel >> shift) & 0xFF) * alpha + 255 * (255 - alpha)) / 255);
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            images.add(new PdfImage(width, height, bytes.toByteArray()));
            content.append(format("q %s 0 0 %s %s %s cm /Im%s Do Q\n", dst.width(), dst.height(), pdfX(dst.left), pdfY(dst.bottom), images.size()));
        }

        /** Nothing is drawn with a fully transparent colour. */
        private static boolean invisible(Paint paint) {
            // Only alpha 0 counts as invisible, and color() passes on just the RGB part. A paint
            // such as 0x80FF0000 therefore draws solid red, whereas the platform would blend it at
            // half opacity.
            return (paint.getColor() >>> 24) == 0;
        }

        private static String strokeStyle(Paint paint) {
            return color(paint, "RG") + format("%s w ", paint.getStrokeWidth());
        }

        private static String color(Paint paint, String operator) {
            int color = paint.getColor();
            return format("%s %s %s " + operator + " ", ((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f);
        }

        private float pdfX(float x) {
            return x + translateX;
        }

        private float pdfY(float y) {
            return pageHeight - (y + translateY);
        }

        /** Numbers with at most three decimals, as PDF wants them (no exponent, a dot). */
        private static String format(String pattern, Object... values) {
            Object[] numbers = new Object[values.length];
            for (int i = 0; i < values.length; i++) {
                String number = values[i] instanceof Float
                        ? new java.math.BigDecimal(String.format(Locale.ROOT, "%.3f", (Float) values[i])).stripTrailingZeros().toPlainString()
                        : String.valueOf(values[i]);
                numbers[i] = number;
            }
            return String.format(Locale.ROOT, pattern, numbers);
        }
    }
}
