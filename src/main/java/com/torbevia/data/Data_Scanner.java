/*
 * Decodes fields from the byte value of a Bluetooth GATT characteristic through one shared
 * instance. Each Get method reads at the public cursor i and then moves it forward by the field's
 * width, even when the read fails and a default is returned, so a run of calls walks a frame field
 * by field. Multi-byte numbers are big-endian. Strings end at a zero byte and may be translated
 * through the app's string resources, which is why getInstance stores a Context.
 */
package com.torbevia.data;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Data_Scanner {
    /**
     * Read cursor into the characteristic's value; every caller of the singleton shares it, and
     * nothing in this class resets it.
     */
    public int i = 0;
    private Context context;

    private static Data_Scanner ourInstance = new Data_Scanner();

    private Data_Scanner() {
    }

    /**
     * Replaces the stored Context on every call, so GetString translates with the Context of the
     * most recent caller.
     */
    public static Data_Scanner getInstance(Context ctx) {
        ourInstance.context = ctx;
        return ourInstance;
    }

    /**
     * Reads six bytes as day, month (1-based), year high byte, year low byte, hour and minute;
     * year bytes 7 and 208 give 7 * 256 + 208 = 2000. Past the end, getIntValue returns null and
     * unboxing throws, so the default date is kept, and i still advances by 6.
     */
    public Date GetDateHeure(BluetoothGattCharacteristic c) {
        Date retDate = new GregorianCalendar(1960, 0, 1).getTime();
        try {
            int annee = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i + 2) * 256;
            annee += c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i + 3);
            int mois = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i + 1) - 1;
            int jour = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i + 0);
            int hour = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i + 4);
            int minute = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i + 5);
            // GregorianCalendar is lenient by default, so out-of-range fields roll over instead of
            // throwing.
            retDate = new GregorianCalendar(annee, mois, jour, hour, minute).getTime();
        } catch (Exception e) {
        }
        i += 6;

        return retDate;
    }

    /**
     * Same byte layout as GetDateHeure without hour and minute, so it consumes four bytes.
     */
    public Date GetDate(BluetoothGattCharacteristic c) {
        Date retDate = new GregorianCalendar(1960, 0, 1).getTime();
        try {
            int annee = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i + 2) * 256;
            annee += c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i + 3);
            int mois = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i + 1) - 1;
            int jour = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i);
            retDate = new GregorianCalendar(annee, mois, jour).getTime();
        } catch (Exception e) {
        }

        // Any result at or before this fixed instant is replaced by the same default date.
        if(retDate.getTime() <= -315622800000L)
            retDate = new GregorianCalendar(1960, 0, 1).getTime();

        i += 4;

        return retDate;
    }

    /**
     * Reads bytes up to a zero terminator, or to the end of the value, and then skips the terminator. Bytes 129 to 132 map to
     * fixed replacements, and every other byte is decoded as ISO-8859-1. If i is already past the
     * end, the result is "" but i still advances by one.
     */
    public String GetString(BluetoothGattCharacteristic c) {
        String chaineRet = "";

        if (i < c.getValue().length) {
            while (i < c.getValue().length && c.getValue()[i] != 0) {
                try {
                    if (c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i) == 132)
                        chaineRet += "2";
                    else if (c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i) == 129)
                        chaineRet += "\u00ce\u00b7";
                    else if (c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i) == 130)
                        chaineRet += "\u00ce\u201d";
                    else if (c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i) == 131)
                        chaineRet += "\u00ce\u00bb";
                    else
                        chaineRet += new String(c.getValue(), i, 1, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                i++;
            }
        }
        // On passe l'octet de cloture
        i++;
        // Et enfin on traduit les chaines
        try {
            // '$' is first turned into '_'. Each lazily matched _..._ token, underscores included,
            // is then used as a string resource name and replaced by that resource's text; for
            // example "$TITRE$ x" becomes "_TITRE_ x", and "_TITRE_" is the name looked up.
            if (chaineRet.length() > 0) {
                String ref = chaineRet.replace('$', '_');
                Pattern pattern = Pattern.compile("\\_(.*?)\\_");
                Matcher matcher = pattern.matcher(ref);
                while (matcher.find()) {
                    // An unknown name gives id 0 and getString throws. The catch then drops every
                    // replacement and the untranslated text is returned, because chaineRet is only
                    // assigned after the loop.
                    int resId = context.getResources().getIdentifier(matcher.group(), "string", context.getPackageName());
                    ref = ref.replace(matcher.group(), context.getString(resId));
                }
                chaineRet = ref;
            }
        } catch (Exception e) {
        }
        return chaineRet;
    }

    /**
     * Four bytes as a big-endian IEEE 754 float, so 3F 80 00 00 gives 1.0. With fewer than four
     * bytes left it returns 0 and still advances i by 4.
     */
    public float GetFloat(BluetoothGattCharacteristic c) {
        float valRet = 0f;
        // Test si le buffer est assez grand
        if (c.getValue().length > i + 3) {
            byte[] tabAux = new byte[4];
            tabAux[0] = c.getValue()[i];
            tabAux[1] = c.getValue()[i + 1];
            tabAux[2] = c.getValue()[i + 2];
            tabAux[3] = c.getValue()[i + 3];
            valRet = ByteBuffer.wrap(tabAux).order(ByteOrder.BIG_ENDIAN).getFloat();
        }
        i += 4;
        return valRet;
    }

    /**
     * Signed big-endian 32-bit read: bytes 00 00 01 02 give 258. A short buffer gives 0.
     */
    public int GetInt(BluetoothGattCharacteristic c) {
        int valRet = 0;
        // Test si le buffer est assez grand
        if (c.getValue().length > i + 3) {
            byte[] tabAux = new byte[4];
            tabAux[0] = c.getValue()[i];
            tabAux[1] = c.getValue()[i + 1];
            tabAux[2] = c.getValue()[i + 2];
            tabAux[3] = c.getValue()[i + 3];
            valRet = ByteBuffer.wrap(tabAux).order(ByteOrder.BIG_ENDIAN).getInt();
        }
        i += 4;
        return valRet;
    }

    /**
     * The signed 16-bit value is widened, so bytes FF FE give -2, not 65534.
     */
    public int GetShort(BluetoothGattCharacteristic c) {
        short valRet = 0;
        // Test si le buffer est assez grand
        if (c.getValue().length > i + 1) {
            byte[] tabAux = new byte[2];
            tabAux[0] = c.getValue()[i];
            tabAux[1] = c.getValue()[i + 1];
            valRet = ByteBuffer.wrap(tabAux).order(ByteOrder.BIG_ENDIAN).getShort();
        }
        i += 2;
        return (int) valRet;
    }

    /**
     * Returns 0 to 255, or 0 past the end; i advances by 1 either way.
     */
    public int GetUInt8(BluetoothGattCharacteristic c) {
        int valRet = 0;
        // Test si le buffer est assez grand
        if (c.getValue().length > i)
            valRet = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i);
        i += 1;
        return valRet;
    }
}
