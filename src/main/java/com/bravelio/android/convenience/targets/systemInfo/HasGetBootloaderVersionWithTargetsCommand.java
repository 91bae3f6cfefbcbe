package com.bravelio.android.convenience.targets.systemInfo;

import com.bravelio.android.convenience.listeners.systemInfo.HasGetBootloaderVersionResponseListener;

/**
 * Interface defining the getBootloaderVersionWithTargets commands.
 */
public interface HasGetBootloaderVersionWithTargetsCommand {
    /**
     * Add a HasGetBootloaderVersionResponseListener to be notified when getBootloaderVersionWithTargets response is received.
     * @param listener the listener to be notified when a getBootloaderVersionWithTargets response is received.
     */
    void addGetBootloaderVersionResponseListener(HasGetBootloaderVersionResponseListener listener);

    /**
     * Command to get bootloader version information from set targets.
     * @param targets the devices that should be queried [ByteEnum]
     */
    void getBootloaderVersion(final byte targets);

    /**
     * Remove a HasGetBootloaderVersionResponseListener.
     * @param listener the listener to remove.
     */
    void removeGetBootloaderVersionResponseListener(HasGetBootloaderVersionResponseListener listener);
}
