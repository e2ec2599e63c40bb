package com.torbevia.charting;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Writes bitmaps as a GIF89a file, one image per frame. Each frame has its own colour table: the
 * frame's colours when there are at most 256 of them, else 256 colours made by median cut.
 * Pixels less than half opaque take one more entry, marked transparent.
 */
public class AnimatedGifEncoder {
    private static final int MAX_CODES = 4096;

    private OutputStream out;
    private boolean headerWritten = false;
    /** When the colours must be reduced, every pixel is read at 1, every n-th pixel at n. */
    private int quality = 10;

    // LZW codes waiting to be written, and the data sub-block they go into
    private int bits;
    private int bitCount;
    private final byte[] block = new byte[255];
    private int blockLength;

    public void start(OutputStream os) {
        out = os;
        headerWritten = false;
    }

    public void setQuality(int quality) {
        this.quality = Math.max(1, quality);
    }

    public void addFrame(Bitmap image) throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        if (!headerWritten) {
            out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
            // Logical screen: the first frame's size, 8 bits a colour, no global colour table
            writeShort(width);
            writeShort(height);
            out.write(0x70);
            out.write(0);
            out.write(0);
            headerWritten = true;
        }

        boolean transparent = false;
        for (int pixel : pixels)
            transparent |= isTransparent(pixel);
        int[] palette = palette(pixels, transparent ? 255 : 256);
        int transparentIndex = palette.length;
        int tableBits = 1;
        while ((1 << tableBits) < palette.length + (transparent ? 1 : 0))
            tableBits++;

        byte[] indices = new byte[pixels.length];
        HashMap<Integer, Integer> nearest = new HashMap<Integer, Integer>();
        for (int i = 0; i < pixels.length; i++) {
            if (isTransparent(pixels[i])) {
                indices[i] = (byte) transparentIndex;
                continue;
            }
            int rgb = pixels[i] & 0xFFFFFF;
            Integer index = nearest.get(rgb);
            if (index == null) {
                index = nearestIndex(palette, rgb);
                nearest.put(rgb, index);
            }
            indices[i] = (byte) (int) index;
        }

        if (transparent) {
            // Graphic control extension: no disposal, no delay, the transparent index
            out.write(new byte[]{0x21, (byte) 0xF9, 4, 1, 0, 0, (byte) transparentIndex, 0});
        }
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // A local colour table of 2^tableBits entries, not interlaced
        out.write(0x80 | (tableBits - 1));
        for (int i = 0; i < (1 << tableBits); i++) {
            int rgb = i < palette.length ? palette[i] : 0;
            out.write(rgb >> 16 & 0xFF);
            out.write(rgb >> 8 & 0xFF);
            out.write(rgb & 0xFF);
        }
        writeImageData(indices, Math.max(2, tableBits));
    }

    public void finish() throws IOException {
        out.write(0x3B);
        out.flush();
    }

    private static boolean isTransparent(int pixel) {
        return (pixel >>> 24) < 128;
    }

    /**
     * The frame's opaque colours as RGB, at most maxColours of them.
     */
    private int[] palette(int[] pixels, int maxColours) {
        LinkedHashSet<Integer> distinct = new LinkedHashSet<Integer>();
        ArrayList<Integer> sampled = new ArrayList<Integer>();
        int opaque = 0;
        for (int pixel : pixels) {
            if (isTransparent(pixel))
                continue;
            if (distinct.size() <= maxColours)
                distinct.add(pixel & 0xFFFFFF);
            if (opaque++ % quality == 0)
                sampled.add(pixel & 0xFFFFFF);
        }
        int[] palette;
        if (distinct.size() <= maxColours) {
            palette = new int[distinct.size()];
            int i = 0;
            for (int rgb : distinct)
                palette[i++] = rgb;
            return palette;
        }

        // Median cut: split the box of sampled colours that spreads most along one channel, at
        // its median along that channel, until there are maxColours boxes or none spreads
        int[] colours = new int[sampled.size()];
        for (int i = 0; i < colours.length; i++)
            colours[i] = sampled.get(i);
        ArrayList<int[]> boxes = new ArrayList<int[]>();
        boxes.add(new int[]{0, colours.length});
        while (boxes.size() < maxColours) {
            int[] widest = null;
            int widestShift = 0;
            int widestSpread = 0;
            for (int[] box : boxes) {
                for (int shift = 0; shift <= 16; shift += 8) {
                    int min = 255, max = 0;
                    for (int i = box[0]; i < box[1]; i++) {
                        int c = colours[i] >> shift & 0xFF;
                        min = Math.min(min, c);
                        max = Math.max(max, c);
                    }
                    if (max - min > widestSpread) {
                        widest = box;
                        widestShift = shift;
                        widestSpread = max - min;
                    }
                }
            }
            if (widest == null)
                break;
            // Sorted on the channel first, the colour next
            long[] keys = new long[widest[1] - widest[0]];
            for (int i = 0; i < keys.length; i++) {
                int c = colours[widest[0] + i];
                keys[i] = ((long) (c >> widestShift & 0xFF) << 24) | c;
            }
            Arrays.sort(keys);
            for (int i = 0; i < keys.length; i++)
                colours[widest[0] + i] = (int) (keys[i] & 0xFFFFFF);
            int median = widest[0] + keys.length / 2;
            boxes.add(new int[]{median, widest[1]});
            widest[1] = median;
        }
        palette = new int[boxes.size()];
        for (int b = 0; b < palette.length; b++) {
            int[] box = boxes.get(b);
            long r = 0, g = 0, bl = 0;
            for (int i = box[0]; i < box[1]; i++) {
                r += colours[i] >> 16 & 0xFF;
                g += colours[i] >> 8 & 0xFF;
                bl += colours[i] & 0xFF;
            }
            int n = box[1] - box[0];
            palette[b] = (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (bl / n);
        }
        return palette;
    }

    private static int nearestIndex(int[] palette, int rgb) {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            int dr = (palette[i] >> 16 & 0xFF) - (rgb >> 16 & 0xFF);
            int dg = (palette[i] >> 8 & 0xFF) - (rgb >> 8 & 0xFF);
            int db = (palette[i] & 0xFF) - (rgb & 0xFF);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * LZW with variable code sizes, as GIF reads it: a code one bit wider once the last code
     * added needs it, and a clear code when the 4096 codes are used up.
     */
    private void writeImageData(byte[] indices, int minCodeSize) throws IOException {
        out.write(minCodeSize);
        bits = 0;
        bitCount = 0;
        blockLength = 0;
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int codeSize = minCodeSize + 1;
        int next = end + 1;
        // (prefix code << 8 | next index) -> code of that string
        HashMap<Integer, Integer> table = new HashMap<Integer, Integer>();
        writeCode(clear, codeSize);
        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < indices.length; i++) {
            int index = indices[i] & 0xFF;
            Integer code = table.get(prefix << 8 | index);
            if (code != null) {
                prefix = code;
                continue;
            }
            writeCode(prefix, codeSize);
            if (next < MAX_CODES) {
                table.put(prefix << 8 | index, next++);
                if (next > (1 << codeSize))
                    codeSize++;
            } else {
                writeCode(clear, codeSize);
                table.clear();
                codeSize = minCodeSize + 1;
                next = end + 1;
            }
            prefix = index;
        }
        writeCode(prefix, codeSize);
        // The reader adds a code after the last one too, and may widen for the end code
        if (next < MAX_CODES && next + 1 > (1 << codeSize))
            codeSize++;
        writeCode(end, codeSize);
        if (bitCount > 0)
            writeByte(bits);
        if (blockLength > 0)
            writeBlock();
        out.write(0);
    }

    private void writeCode(int code, int size) throws IOException {
        bits |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            writeByte(bits & 0xFF);
            bits >>>= 8;
            bitCount -= 8;
        }
    }

    private void writeByte(int b) throws IOException {
        block[blockLength++] = (byte) b;
        if (blockLength == block.length)
            writeBlock();
    }

    private void writeBlock() throws IOException {
        out.write(blockLength);
        out.write(block, 0, blockLength);
        blockLength = 0;
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write(value >> 8 & 0xFF);
    }
}
