package com.bravelio.android.convenience.commands.power;

/**
 * Options are single bits, 1 and 2, so they combine with bitwise OR; for example, 3 sets both
 * options.
 */
public class PowerBitmasks
{

    // <summary>
    // Power Options Bitmasks
    // </summary>
	public class PowerOptions
    {

        // <summary>
        // Sleep while charging bitmask
        // </summary>
        public static final int SLEEP_WHILE_CHARGING= 1;

        // <summary>
        // Double tap to wake bitmask
        // </summary>
        public static final int DOUBLE_TAP_TO_WAKE = 2;

    }

}
