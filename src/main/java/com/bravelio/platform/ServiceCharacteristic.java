/*
 * Pairs a Bluetooth GATT service UUID with a characteristic UUID; the constructor leaves the
 * characteristic object ch null.
 */
package com.bravelio.platform;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

class ServiceCharacteristic {

    public UUID serviceUUID;
    public UUID charactertisicUUID;
    public BluetoothGattCharacteristic ch;

    public ServiceCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        this.serviceUUID = serviceUUID;
        this.charactertisicUUID = characteristicUUID;
    }
}
