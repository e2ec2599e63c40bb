/*
 * Holds a burner's service date, brand and model as tagged values plus a numeric ID. It can fill
 * the three tagged values from a Bluetooth GATT characteristic.
 */
package com.torbevia.data;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.Date;

public class Burner extends DataBackBone
{
    private static final long serialVersionUID = -3104908152006230379L;

    private long burnerID;
    private TaggedDate   burnerDateService	= new TaggedDate(ListVariablesPDF.DATESERVICEBRULEUR.toString());

    private TaggedString burnerMarque		= new TaggedString("", ListVariablesPDF.MARQUEBRULEUR.toString());
    private TaggedString burnerModele		= new TaggedString("", ListVariablesPDF.MODELEBRULEUR.toString());

    /**
     * The context is null after deserialization because the field is transient, and the
     * no-argument constructor also leaves it null. DecodeTrameBluetooth hands it to Data_Scanner.
     */
    private transient Context context;

    public Burner()
    {}

    public Burner(Context context)
    {
        this.context = context;
    }

    public long getBurnerID()
    {
        return burnerID;
    }

    public void CreateListOfFields()
    {
        // Clearing first stops repeated calls from duplicating entries. The list ends up holding
        // the date, brand and model, in that order.
        taggedFields.clear();
        taggedFields.add(burnerDateService);
        taggedFields.add(burnerMarque);
        taggedFields.add(burnerModele);
    }

    public Date getBurnerDateService()
    {
        return burnerDateService.value;
    }

    public String getBurnerMarque()
    {
        return burnerMarque.value;
    }

    public String getBurnerModele()
    {
        return burnerModele.value;
    }

    public void setBurnerID(long burnerID)
    {
        this.burnerID = burnerID;
    }

    public void setBurnerDateService(Date burnerDateService)
    {
        this.burnerDateService.value = burnerDateService;
    }

    public void setBurnerMarque(String burnerMarque)
    {
        this.burnerMarque.value = burnerMarque;
    }

    public void setBurnerModele(String burnerModele)
    {
        this.burnerModele.value = burnerModele;
    }

    public boolean DecodeTrameBluetooth(BluetoothGattCharacteristic characteristic, boolean IspFullCharac)
    {
        // Returns false and changes nothing for a null characteristic or an empty value.
        if (characteristic == null)
            return false;

        if (characteristic.getValue().length == 0)
            return false;

        // The frame is read in order: service date, then brand, then model, each from the same
        // characteristic.
        setBurnerDateService(Data_Scanner.getInstance(context).GetDate(characteristic));
        setBurnerMarque(Data_Scanner.getInstance(context).GetString(characteristic));
        setBurnerModele(Data_Scanner.getInstance(context).GetString(characteristic));

        return true;
    }
}
