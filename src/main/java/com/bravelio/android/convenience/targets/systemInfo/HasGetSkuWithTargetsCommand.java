package com.bravelio.android.convenience.targets.systemInfo;

import com.bravelio.android.convenience.listeners.systemInfo.HasGetSkuResponseListener;

/**
 * Interface defining the getSkuWithTargets commands.
 */
public interface HasGetSkuWithTargetsCommand {
    /**
     * Add a HasGetSkuResponseListener to be notified when getSkuWithTargets response is received.
     * @param listener the listener to be notified when a getSkuWithTargets response is received.
     */
    void addGetSkuResponseListener(HasGetSkuResponseListener listener);

    /**
     * Command to get toy's SKU information from set targets.
     * @param targets the devices that should be queried [ByteEnum]
     */
    void getSku(final byte targets);

    /**
     * Remove a HasGetSkuResponseListener.
     * @param listener the listener to remove.
     */
    void removeGetSkuResponseListener(HasGetSkuResponseListener listener);
}
