package com.bravelio.android.convenience;

import com.bravelio.android.convenience.controls.HasMultiLedControl;

/**
 * This interface defines the getter required for toys which support
 * multiple LED's to be individually set.
 *
 */
public interface HasToyMultiLedControl
{
    /**
     * Get the multi LED control
     *
     * @return multi LED control
     */
    public HasMultiLedControl getMultiLedControl();
}
