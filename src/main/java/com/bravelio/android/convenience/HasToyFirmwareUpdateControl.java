package com.bravelio.android.convenience;

import com.bravelio.android.convenience.controls.HasFirmwareUpdateControl;

/**
 * This interface defines the getter required for toys that support
 * firmware updates.
 *
 */
public interface HasToyFirmwareUpdateControl
{
    /**
     * Get the firmware update control
     *
     * @return firmware update control
     */
    public HasFirmwareUpdateControl getFirmwareUpdateControl();
}
