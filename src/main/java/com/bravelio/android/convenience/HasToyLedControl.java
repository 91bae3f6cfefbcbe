package com.bravelio.android.convenience;

import com.bravelio.android.convenience.controls.HasLedControl;

/**
 * This interface defines the getter required for toys that support
 * an LED to be set to a single color
 *
 */
public interface HasToyLedControl
{
    /**
     * Get the LED control
     *
     * @return led control
     */
    public HasLedControl getLedControl();
}
