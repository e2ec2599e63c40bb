/*
 * Checks AnimatedGifEncoder by encoding one Android bitmap into an in-memory GIF and decoding the
 * bytes back with the JDK's ImageIO, under Robolectric's native graphics so the bitmap holds real
 * pixels. One test needs an exact pixel match, plus a transparent pixel, for a frame that fits a
 * palette. The other bounds the per-channel error when 4096 colours must be reduced.
 */
package com.torbevia.charting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimatedGifEncoderTest {

    /**
     * The encoder is driven in the order start, setQuality, addFrame, finish before the bytes are
     * read, so the decoder gets a complete one-frame stream.
     */
    private static BufferedImage encodeAndRead(Bitmap bitmap, int quality) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.start(out);
        encoder.setQuality(quality);
        encoder.addFrame(bitmap);
        encoder.finish();
        return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
    }

    /** Noise in 200 colours, so the LZW table fills up and restarts; one transparent pixel. */
    @Test
    public void frameOfFewColoursReadsBackPixelForPixel() throws Exception {
        // The fixed seed 4 makes the palette and the pixel layout the same on every run.
        Random random = new Random(4);
        // 200 opaque colours fit within a 256-entry GIF palette, so no pixel has to be
        // approximated and exact equality is expected.
        int[] colours = new int[200];
        for (int i = 0; i < colours.length; i++)
            colours[i] = 0xFF000000 | random.nextInt(0x1000000);
        Bitmap bitmap = Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 100; y++)
            for (int x = 0; x < 150; x++)
                bitmap.setPixel(x, y, colours[random.nextInt(colours.length)]);
        // Pixel (7, 3) becomes fully transparent. The loop below skips it for colour, and the last
        // assertion checks only its alpha.
        bitmap.setPixel(7, 3, 0);

        BufferedImage image = encodeAndRead(bitmap, 90);
        assertEquals(150, image.getWidth());
        assertEquals(100, image.getHeight());
        for (int y = 0; y < 100; y++)
            for (int x = 0; x < 150; x++)
                if (x != 7 || y != 3)
                    assertEquals(bitmap.getPixel(x, y), image.getRGB(x, y));
        // The unsigned shift isolates the alpha byte. Zero means the decoder reads the pixel as
        // transparent.
        assertEquals(0, image.getRGB(7, 3) >>> 24);
    }

    /** A gradient of 4096 colours comes back in 256 colours close to each pixel's own. */
    @Test
    public void frameOfManyColoursIsReducedToNearColours() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++)
                bitmap.setPixel(x, y, 0xFF000000 | (x * 4) << 16 | (y * 4) << 8 | (x + y) * 2);

        BufferedImage image = encodeAndRead(bitmap, 1);
        int worst = 0;
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++)
                for (int shift = 0; shift <= 16; shift += 8)
                    worst = Math.max(worst, Math.abs((bitmap.getPixel(x, y) >> shift & 0xFF) - (image.getRGB(x, y) >> shift & 0xFF)));
        assertTrue("worst channel error " + worst, worst <= 16);
    }
}
