/*
 * Holds the state of one Bluetooth LE peripheral: its device, GATT object and address, and the
 * characteristics found on it. It also carries operation-queue and connection fields used by other
 * code, plus a direct ByteBuffer that native code can address without copying. Characteristic
 * access through the two methods below is serialized on chLock.
 */
package com.bravelio.platform;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 *    Peripheral
 *
 *    - wraps bluetooth gatt and other peripheral related platform specific objects
 */
class Peripheral {

    /**
     * Guards characteristics in addCharacteristic and getServiceCharacteristicForUuid.
     */
    private final Object chLock = new Object();

    public List<ServiceCharacteristic> characteristics = new ArrayList<>();

    public final Object opQLock   = new Object();
    public List<opQItem> opQ        = new ArrayList<>();
    public int opQCurItemType       = 0;
    //DFU specific
    public int opQIsDFUDisconnect   = 0;
    public int isConnected          = 0;
    public Timer connectRetryTimer  = null;
    public ByteBuffer byteBufferForPlatformCpp = ByteBuffer.allocateDirect(64);
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private String address;


    public void addCharacteristic(BluetoothGattService s, BluetoothGattCharacteristic c) {
        synchronized (chLock) {
            ServiceCharacteristic sChar = new ServiceCharacteristic(s.getUuid(), c.getUuid());
            sChar.ch = c;
            characteristics.add(sChar);
        }
    }

    public ServiceCharacteristic getServiceCharacteristicForUuid(String uuid) {
        synchronized (chLock) {
            for(ServiceCharacteristic sc : characteristics) {
                // The comparison ignores case, so the same UUID written in upper- or lower-case
                // hex matches. The first match wins, and null means none.
                if(sc.charactertisicUUID.toString().compareToIgnoreCase(uuid) == 0 ) {
                    return sc;
                }
            }
            return null;
        }
    }

    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public BluetoothDevice getDevice() {
        return device;
    }
    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }
    public BluetoothGatt getGatt() {
        return gatt;
    }
    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later a high connection priority is requested as soon as the GATT is
            // set, so gatt must not be null here.
            this.gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        }
    }
    public int isMatching(BluetoothDevice device) {
        // Compares by reference, and returns 1 or 0 rather than a boolean.
        return this.device == device ? 1 : 0;
    }


}
