/*
 * Sets several LEDs in one call from an untyped map of LEDs to values.
 */
package com.bravelio.android.convenience.controls;

import java.util.Map;


public interface HasMultiLedControl {

    void setLeds(Map leds);
}
