package com.bravelio.android.convenience;

/**
 * Complete, cancelled and failed are each followed by firmwareUpdaterCleanedUp once the update
 * process reports it has been destroyed. Progress values are rounded percentages.
 */
public interface FirmwareUpdateControlListener
{
    /**
     * Called periodically by the firmware update library core as the updating progresses
     * @param percentComplete Value whose range should be 0-100 (i.e 12 is 12%)
     */
    void firmwareUpdateProgress(int percentComplete);

    /**
     * Called by the firmware update library core when the transfer has successfully completed
     */
    void firmwareUpdateComplete();

    /**
     * Called by the firmware update library core if the transfer was cancelled
     */
    void firmwareUpdateCancelled();

    /**
     * Called by the firmware update library core when an error occured during the firmware transfer
     */
    void firmwareUpdateFailed();

    /**
     * Called by the firmware update library core when waiting for a firmware transfer interrupt
     */
    void firmwareUpdaterWaitingForInterrupt();

    /**
     * Called by the firmware update library core when the firmware updater has cleaned up its resources.
     * At this point, the FirmwareUpdateControl object should be abandoned.
     */
    void firmwareUpdaterCleanedUp();

    /**
     * Called by the firmware update library core when the bluetooth state changes
     */
    void bluetoothStateChanged(boolean on);
}
