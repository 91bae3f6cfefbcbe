package com.bravelio.android.convenience;

import com.bravelio.android.convenience.controls.HasStatsControl;

/**
 * This interface defines the getter required for toys that support
 * sensor data.
 *
 */
public interface HasToyStatsControl
{
    /**
     * Get the stats control
     *
     * @return stats control
     */
    public HasStatsControl getStatsControl();
}
