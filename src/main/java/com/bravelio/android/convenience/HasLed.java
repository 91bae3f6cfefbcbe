package com.bravelio.android.convenience;

/**
 * This interface defines the methods that a DeviceSupport class must implement to support full color led control
 */
public interface HasLed
{
    /**
     * Returns the LED values in RGB format
     *
     * @return RGB values, first 3 values are the RGB values for led #0, next 3 values are led #1, next values #2, etc.
     */
    public int[] getLedValues ();

}
