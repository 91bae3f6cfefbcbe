package com.bravelio.android.convenience.targets.systemInfo;

import com.bravelio.android.convenience.listeners.systemInfo.HasGetMainAppVersionResponseListener;

/**
 * Interface defining the getMainAppVersionWithTargets commands.
 */
public interface HasGetMainAppVersionWithTargetsCommand {
    /**
     * Add a HasGetMainAppVersionResponseListener to be notified when getMainAppVersionWithTargets response is received.
     * @param listener the listener to be notified when a getMainAppVersionWithTargets response is received.
     */
    void addGetMainAppVersionResponseListener(HasGetMainAppVersionResponseListener listener);

    /**
     * Command to get main app version information from set targets.
     * @param targets the devices that should be queried [ByteEnum]
     */
    void getMainAppVersion(final byte targets);

    /**
     * Remove a HasGetMainAppVersionResponseListener.
     * @param listener the listener to remove.
     */
    void removeGetMainAppVersionResponseListener(HasGetMainAppVersionResponseListener listener);
}
