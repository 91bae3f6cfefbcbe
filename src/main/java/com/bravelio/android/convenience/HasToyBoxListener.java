package com.bravelio.android.convenience;

import java.util.List;

/**
 * This interface defines the callbacks that the Toybox class may emit.
 *
 * Register for callbacks using:
 *      Toybox.addToyBoxListener(yourImplementerOfThisClass)
 *
 * This uses a push registration pattern where CoreBridge software will push events through BravelioUtilities
 * down to your implementation of this interface.
 *
 * Note that these events will be called by native CoreBridge on a thread other than the UI thread. Take care when
 * touching any UI elements within these methods.
 *
 * Flow of event callback:
 *
 * JNI Layer -> CoreBridge -> BravelioUtilities -> User code
 *
 */
public interface HasToyBoxListener
{
    /**
     * Callback event to deliver list of classic devices paired to the Android device.
     *
     * @param pairedDevices List of paired classic devices
     */
    void pairedClassicDevices(List<String> pairedDevices);

    /**
     * Callback event when a toy is initially found during scanning.
     *
     * @param name           Name of object found during scanning
     * @param rssi           Signal strength of object
     * @param power          Power value from the discovery string
     */
    void toyFound(String name, int rssi, int power);

    /**
     * Callback event when scanning is complete and object is ready for connecting.
     * Scanning may be stopped before or after this callback has returned.
     * It is only called when a toy has been prepared for connecting and will now have
     * it's property classes initialized.
     *
     * @param toy Completely discovered toy already prepared for connecting
     */
    void toyReady(Toy toy);

    /**
     * Callback event if an error has occurred during scanning or getting device ready.
     * Scanning may be stopped before or after this callback has returned.
     * Future SDK calls will be ignored until toy is put away.
     *
     * @param name Name of object which couldn't link properly
     */
    void readyToyFailed(String name);

    /**
     * Called when native backend detects toy CRC's didn't align.
     *
     * @param toy Toy with corrupt uC's which will not be delivered to the end application
     *            as it will not be usable.
     *
     */
    void toyCorrupt(Toy toy);

    /**
     * Deliver notification that a toy has been put away.  This can be useful for performing UI
     * operations in tethering mode
     */
    void toyPutAway(String name);
}
