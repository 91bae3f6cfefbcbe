/*
 * Contract for driving a firmware update: a map from FirmwareUpdatePath to a string per path,
 * listener registration, the target toy's MAC address, and start and cancel.
 */
package com.bravelio.android.convenience.controls;

import com.bravelio.android.convenience.FirmwareUpdateControlListener;
import com.bravelio.android.convenience.enums.FirmwareUpdatePath;

import java.util.Map;

public interface HasFirmwareUpdateControl {

    Map<FirmwareUpdatePath, String> getPaths();

    void addListener(FirmwareUpdateControlListener firmwareUpdateControlListener);

    void removeListener(FirmwareUpdateControlListener firmwareUpdateControlListener);

    void setToyMacAddress(String newToyMacAddress);

    void start();

    void cancel();
}
