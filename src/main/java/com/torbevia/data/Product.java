/*
 * Holds the identity and settings of an instrument: name, serial, firmware version and build,
 * class, product code, norme, UNI 10845 flag and connection state. DecodeTrameBluetooth and
 * DecodeTrameBluetoothInfosApp fill these fields by making successive Data_Scanner calls on the
 * same characteristic, so the order of those calls fixes the expected frame layout. The Bluetooth
 * device and the Context are transient and are null after deserialization. The decode methods rely
 * on a Context given to one of the context constructors.
 */
package com.torbevia.data;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.io.Serializable;

public class Product implements Serializable
{

    private static final long serialVersionUID = -4048908574367505364L;

    private String productName = "";
    private String productSerial = "";
    private String productVersion = "";
    /**
     * Decoded firmware version as a float; productVersion holds the same value formatted with two
     * decimals.
     */
    private float productRawVersion = 0.0f;
    private String productBuild = "";
    private String productClasse = "";
    private boolean connected = false;
    private int productCode =  0;
    private Norme norme = Norme.FRA_COUNTRY;
    private boolean uni10845 = false;
    /**
     * Not serialized, so it is null after an object is read back.
     */
    public transient BluetoothDevice bleDevice = null;
    public boolean deviceLoaded = false;

    // Not to be saved
    private transient  Context context;

    public Product(){}

    public Product(Context context){
        this.context = context;
    }

    public Product(Context appContext, String name, String serial)
    {
        context = appContext;

        productName = name;
        productSerial = serial;
    }



    public int getProductCode()
    {
        return productCode;
    }
    public void setProductCode(int code)
    {
        productCode = code;
    }
    public Norme getNorme()
    {
        return  norme;
    }

    public void setNorme(Norme norme_)
    {
        norme = norme_;
    }

    public boolean getUni10845()
    {
        return  uni10845;
    }

    public void setUni10845(boolean sUni10845)
    {
        uni10845 = sUni10845;
    }

    public String getProductName()
    {
        return productName;
    }
    public void setProductName(String name)
    {
        productName = name;
    }

    public String getProductVersion()
    {
        return productVersion;
    }
    public void setProductVersion(String version)
    {
        productVersion = version;
    }
    public float getProductRawVersion()
    {
        return productRawVersion;
    }
    public void setProductRawVersion(float rawversion)
    {
        productRawVersion = rawversion;
    }

    public String getProductBuild()
    {
        return productBuild;
    }
    public void setProductBuild(String build)
    {
        productBuild = build;
    }

    public String getProductClasse()
    {
        try
        {
            return productClasse;
        }catch(Exception e) {return "";}
    }
    public void setProductClasse(String classe)
    {
        productClasse = classe;
    }

    public String getProductSerial()
    {
        return productSerial;
    }

    public void setProductSerial(String serial)
    {
        productSerial = serial;
    }

    /**
     * Removes the first three characters and then every dot, e.g. "ABC12.345" gives "12345"; a
     * serial of three characters or fewer becomes empty.
     */
    public String getProductSerialFormatted()
    {
        StringBuilder nextSerial = new StringBuilder(productSerial);
        nextSerial.delete(0,3);
        return nextSerial.toString().replace(".", "");
    }



    public boolean isConnected()
    {
        return  connected;
    }
    public void setConnected(boolean newState)
    {
        connected = newState;
    }

    public String getNameAndSerial()
    {
        return productName + " - " + productSerial;
    }
    /**
     * Reads the product name, then the serial, then, only when the serial's second character is C,
     * a float version and a short build, all from the same characteristic; returns true only in
     * that last case.
     */
    public Boolean DecodeTrameBluetooth(BluetoothGattCharacteristic characteristic)
    {
        if (characteristic == null)
        {
            return false;
        }else{
            if(characteristic.getValue().length == 0)
            {
                return false;
            }
            else{
                String sProductName = Data_Scanner.getInstance(context).GetString(characteristic);
                setProductName(sProductName);

                // The first matching substring decides the class in this order, so a name
                // containing both 310 and 80 gets class 310; a name matching none of them gets
                // class 150.
                if (sProductName.contains("310"))
                {
                    setProductClasse("310");
                }
                else if (sProductName.contains("210"))
                {
                    setProductClasse("210");
                }
                else if (sProductName.contains("110"))
                {
                    setProductClasse("110");
                }
                else if (sProductName.contains("250"))
                {
                    setProductClasse("250");
                }
                else if (sProductName.contains ("80"))
                {
                    setProductClasse ("80");
                }
                else
                {
                    setProductClasse("150");
                }

                // This second string read from the same characteristic is the serial, not the name
                // again.
                setProductSerial(Data_Scanner.getInstance(context).GetString(characteristic));

                // substring(1,2) throws if the serial has fewer than two characters.
                if (productSerial.substring(1,2).equals("C"))
                {
                    setProductRawVersion(Data_Scanner.getInstance(context).GetFloat(characteristic));
                    // %1.2f follows the default locale, so the decimal separator may be a comma;
                    // e.g. 1.5 gives 1.50.
                    setProductVersion(String.format("%1.2f", getProductRawVersion()));
                    // Zero-pads the build to four digits, e.g. 42 becomes 0042.
                    setProductBuild(String.format("%04d", Data_Scanner.getInstance(context).GetShort(characteristic)));
                    return true;
                }else
                {
                    // The name, class and serial are already set even though false is returned.
                    return false;
                }

            }
        }

    }

    /**
     * Reads an int product code, then a byte used as an index into Norme.values(), then a byte
     * where any nonzero value turns on UNI 10845.
     */
    public Boolean DecodeTrameBluetoothInfosApp(BluetoothGattCharacteristic characteristic)
    {
        if (characteristic == null)
        {
            return false;
        }else {
            if(characteristic.getValue().length == 0)
            {
                return false;
            }else
                {
                    setProductCode(Data_Scanner.getInstance(context).GetInt(characteristic));
                    // Valid bytes are 0 to 10, since MAX_COUNTRIES is counted as a constant; e.g.
                    // 2 selects ITA_COUNTRY, and larger values throw
                    // ArrayIndexOutOfBoundsException.
                    setNorme(Norme.values()[Data_Scanner.getInstance(context).GetUInt8(characteristic)]);
                    setUni10845(Data_Scanner.getInstance(context).GetUInt8(characteristic) > 0);
                    return  true;
                }
        }
    }

}
