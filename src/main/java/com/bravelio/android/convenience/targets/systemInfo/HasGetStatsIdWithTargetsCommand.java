package com.bravelio.android.convenience.targets.systemInfo;

import com.bravelio.android.convenience.listeners.systemInfo.HasGetStatsIdResponseListener;

/**
 * Interface defining the getStatsIdWithTargets commands.
 */
public interface HasGetStatsIdWithTargetsCommand {
    /**
     * Add a HasGetStatsIdResponseListener to be notified when getStatsIdWithTargets response is received.
     * @param listener the listener to be notified when a getStatsIdWithTargets response is received.
     */
    void addGetStatsIdResponseListener(HasGetStatsIdResponseListener listener);

    /**
     * Command to get toy's stats ID information from set targets.
     * @param targets the devices that should be queried [ByteEnum]
     */
    void getStatsId(final byte targets);

    /**
     * Remove a HasGetStatsIdResponseListener.
     * @param listener the listener to remove.
     */
    void removeGetStatsIdResponseListener(HasGetStatsIdResponseListener listener);
}
