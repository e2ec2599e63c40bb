/*
 * Checks Product.DecodeTrameBluetooth on identification replies built byte by byte, and
 * Data_Scanner.GetString on a short frame. Each reply is set as the value of a
 * BluetoothGattCharacteristic. Decoding reads it through the Data_Scanner returned by getInstance,
 * whose read index i is first set to 1, just past the leading code byte.
 */
package com.torbevia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    /** The identification reply: code byte, name\0, serial\0, version float, build short. */
    private static BluetoothGattCharacteristic frame(String name, String serial, float version, int build) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xC6);
        // Strings are written as ISO-8859-1, one byte per character, and each name and serial is
        // followed by a 0 terminator.
        out.writeBytes(name.getBytes(StandardCharsets.ISO_8859_1));
        out.write(0);
        out.writeBytes(serial.getBytes(StandardCharsets.ISO_8859_1));
        out.write(0);
        // Six bytes: four for the float version and two for the build. ByteBuffer writes both
        // big-endian by default.
        out.writeBytes(ByteBuffer.allocate(6).putFloat(version).putShort((short) build).array());
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        c.setValue(out.toByteArray());
        return c;
    }

    private static Product decode(BluetoothGattCharacteristic c, boolean[] result) {
        Context ctx = RuntimeEnvironment.getApplication();
        // The read index is set before each decode so reading starts just past the code byte.
        Data_Scanner.getInstance(ctx).i = 1;
        Product p = new Product(ctx);
        result[0] = p.DecodeTrameBluetooth(c);
        return p;
    }

    @Test
    public void identificationFrameGivesNameClassSerialVersionAndBuild() {
        // The US locale makes the version format with a dot, as "1.11".
        Locale.setDefault(Locale.US);
        boolean[] ok = new boolean[1];
        Product p = decode(frame("KIGAZ 210", "2C123456", 1.11f, 7), ok);
        assertTrue(ok[0]);
        assertEquals("KIGAZ 210", p.getProductName());
        // The class "210" comes from the digits in the name, and build 7 comes back padded to four
        // digits as "0007".
        assertEquals("210", p.getProductClasse());
        assertEquals("2C123456", p.getProductSerial());
        assertEquals("1.11", p.getProductVersion());
        assertEquals("0007", p.getProductBuild());
    }

    @Test
    public void serialWithoutCIsRefusedAndNameWithoutDigitsIsClass150() {
        boolean[] ok = new boolean[1];
        Product p = decode(frame("KIGAZ", "2X123456", 1.11f, 7), ok);
        // With X where the serial holds C, decoding reports failure. The serial is still stored
        // and the build stays empty.
        assertFalse(ok[0]);
        assertEquals("150", p.getProductClasse());
        assertEquals("2X123456", p.getProductSerial());
        assertEquals("", p.getProductBuild());
    }

    @Test
    public void lastStringWithoutTerminatorEndsAtTheEndOfTheFrame() {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        // The frame holds the code byte, "A", a terminator, then "BC" with no terminator. Each
        // GetString call advances i, so the second call reads up to the end of the frame.
        c.setValue(new byte[] {(byte) 0xC6, 'A', 0, 'B', 'C'});
        Data_Scanner ds = Data_Scanner.getInstance(RuntimeEnvironment.getApplication());
        ds.i = 1;
        assertEquals("A", ds.GetString(c));
        assertEquals("BC", ds.GetString(c));
    }
}
