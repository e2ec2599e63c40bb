/*
 * Describes a fuel by its type, energy category and display name. The three-argument constructor
 * derives the category from the type with a fixed switch, and the name from a
 * COMBUSTIBLE_<ordinal> string resource. DecodeTrameBluetooth instead reads all three from a
 * Bluetooth frame through the shared Data_Scanner cursor. The Context is transient, so after
 * deserialization getEnergieTypeName returns an empty string.
 */
package com.torbevia.data;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.torbevia.ligazmobile.R;

import java.io.Serializable;

public class Fuel implements Serializable {
    private static final long serialVersionUID = -3898677649940413790L;
    private int fuelIndex = 0;
    private String fuelName = "";
    private ListTypeCombustible fuelType;
    private ListTypeEnergie energieType;
    private transient Context myContext = null;

    public Fuel() {
    }

    public Fuel(int index, ListTypeCombustible combust, Context ctx) {
        this.myContext = ctx;
        this.fuelIndex = index;
        // The type must be set first, because both lookups below read fuelType.
        setFuelType(combust);
        this.energieType = FindFuelEnergie();
        this.fuelName = FindFuelName(ctx);
    }

    public Fuel(Context ctx) {
        this.myContext = ctx;
    }

    private String FindFuelName(Context ctx) {
        int ind = this.fuelType.ordinal();
        this.myContext = ctx;
        String packageName = this.myContext.getPackageName();
        // Ordinal 4 looks up COMBUSTIBLE_4; an unknown name makes getString throw out of the
        // constructor.
        return this.myContext.getString(this.myContext.getResources().getIdentifier("COMBUSTIBLE_" + Integer.toString(ind), "string", packageName));
    }

    private ListTypeEnergie FindFuelEnergie() {
        ListTypeEnergie retValue = ListTypeEnergie.Gaz;
        String search = this.fuelType.toString();
        // Types not named in any case fall to the default and keep Gaz.
        switch (ListTypeCombustible.valueOf(search)) {
            case GPL:
            case Fioul_domestique:
            case Fioul_lourd:
            case Bio_carburant:
                retValue = ListTypeEnergie.Liquide;
                break;
            case Charbon_gras:
            case Charbon_maigre:
            case Bois_20:
            case Bois_dechiquete:
            case Granules:
                retValue = ListTypeEnergie.Solide;
                break;
            case Butane:
            case Gaz_Nat_Groningue:
            case Gaz_Nat_Russie:
            case Gaz_Nat_Sahara:
            case Gaz_de_coke:
            case Propane:
                retValue = ListTypeEnergie.Gaz;
                break;
            default:
                break;
        }
        return retValue;
    }

    @Override
    public String toString() {
        return fuelName;
    }

    public ListTypeCombustible getFuelType() {
        return fuelType;
    }

    public void setFuelType(ListTypeCombustible fuelType) {
        this.fuelType = fuelType;
    }

    public String getFuelName() {
        return fuelName;
    }

    public void setFuelName(String fuelName) {
        this.fuelName = fuelName;
    }

    public ListTypeEnergie getEnergieType() {
        try {
            return energieType;
        }
        catch(Exception ex) {
            return ListTypeEnergie.Gaz;
        }
    }

    public String getEnergieTypeName() {
        try {
            // A null category or Context throws inside the try and yields an empty string.
            switch (energieType) {
                case Gaz:
                    return myContext.getString(R.string.txt_gaz);
                case Liquide:
                    return myContext.getString(R.string.txt_liquide);
                case Solide:
                    return myContext.getString(R.string.txt_solide);
            }
        }
        catch(Exception ex) {
            return "";
        }

        return "";
    }

    public void setEnergieType(ListTypeEnergie energieType) {
        this.energieType = energieType;
    }

    /**
     * Frame layout from the current cursor: a one-byte fuel-type index, a one-byte energy code,
     * then a zero-terminated name. Returns false only for a null characteristic or an empty value,
     * and true otherwise, whatever was decoded.
     */
    public boolean DecodeTrameBluetooth(BluetoothGattCharacteristic characteristic) {
        boolean retVal = true;

        if (characteristic == null)
            return false;
        // Test si le buffer est vide
        if (characteristic.getValue().length == 0)
            return false;
        // Set fuel type
        try {
            // An index beyond the enum throws only after GetUInt8 has advanced the cursor. The
            // previous type is kept, and the next field is still read from the right offset.
            setFuelType(ListTypeCombustible.values()[Data_Scanner.getInstance(myContext).GetUInt8(characteristic)]);
        }
        catch (Exception ex)
        {   }
        // Energie
        switch (Data_Scanner.getInstance(myContext).GetUInt8(characteristic)) {
            case 1:
                setEnergieType(ListTypeEnergie.Solide);
                break;
            case 2:
                setEnergieType(ListTypeEnergie.Liquide);
                break;
            case 3:
                setEnergieType(ListTypeEnergie.Gaz);
                break;
            default:
                setEnergieType(ListTypeEnergie.Gaz);
                break;
        }
        // Nom du carburant
        setFuelName(Data_Scanner.getInstance(myContext).GetString(characteristic));
        return retVal;
    }
}
