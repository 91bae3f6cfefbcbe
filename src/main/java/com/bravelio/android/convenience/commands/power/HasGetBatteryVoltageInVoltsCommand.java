/*
 * Declares how callers add and remove listeners for battery voltage readings and request a
 * reading, choosing its kind from PowerEnums.BatteryVoltageReadingTypes.
 */
package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.listeners.power.HasGetBatteryVoltageInVoltsResponseListener;

public interface HasGetBatteryVoltageInVoltsCommand
{

    // <summary>
    // Get Battery Voltage In Volts command
    // </summary>

    void addGetBatteryVoltageInVoltsResponseListener(HasGetBatteryVoltageInVoltsResponseListener listener);


    void removeGetBatteryVoltageInVoltsResponseListener(HasGetBatteryVoltageInVoltsResponseListener listener);


    void getBatteryVoltageInVolts(PowerEnums.BatteryVoltageReadingTypes readingType);

}
