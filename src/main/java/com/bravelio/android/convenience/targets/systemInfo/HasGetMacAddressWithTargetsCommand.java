package com.bravelio.android.convenience.targets.systemInfo;

import com.bravelio.android.convenience.listeners.systemInfo.HasGetMacAddressResponseListener;

/**
 * Interface defining the getMacAddressWithTargets commands.
 */
public interface HasGetMacAddressWithTargetsCommand {
    /**
     * Add a HasGetMacAddressResponseListener to be notified when getMacAddressWithTargets response is received.
     * @param listener the listener to be notified when a getMacAddressWithTargets response is received.
     */
    void addGetMacAddressResponseListener(HasGetMacAddressResponseListener listener);

    /**
     * Command to get mac address information from set targets.
     * @param targets the devices that should be queried [ByteEnum]
     */
    void getMacAddress(final byte targets);

    /**
     * Remove a HasGetMacAddressResponseListener.
     * @param listener the listener to remove.
     */
    void removeGetMacAddressResponseListener(HasGetMacAddressResponseListener listener);
}
