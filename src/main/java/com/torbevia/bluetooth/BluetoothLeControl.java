package com.torbevia.bluetooth;

/**
 * The device a connection is made to, as LigazMobileApp.CreateBluetoothConnexion names it. The
 * name may be null for a device restored from the saved list. The GATT work itself goes through
 * gattCallBack.myGattDevice.
 */
public class BluetoothLeControl {
    private final String deviceName;
    private final String deviceAddress;

    public BluetoothLeControl(String deviceName, String deviceAddress) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }
}
