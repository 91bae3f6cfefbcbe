package com.bravelio.android.convenience.targets.systemInfo;

import com.bravelio.android.convenience.listeners.systemInfo.HasGetBoardRevisionResponseListener;

/**
 * Interface defining the getBoardRevisionWithTargets commands.
 */
public interface HasGetBoardRevisionWithTargetsCommand {
    /**
     * Add a HasGetBoardRevisionResponseListener to be notified when getBoardRevisionWithTargets response is received.
     * @param listener the listener to be notified when a getBoardRevisionWithTargets response is received.
     */
    void addGetBoardRevisionResponseListener(HasGetBoardRevisionResponseListener listener);

    /**
     * Command to get board revision information from set targets.
     * @param targets the devices that should be queried [ByteEnum]
     */
    void getBoardRevision(final byte targets);

    /**
     * Remove a HasGetBoardRevisionResponseListener.
     * @param listener the listener to remove.
     */
    void removeGetBoardRevisionResponseListener(HasGetBoardRevisionResponseListener listener);
}
