/*
 * Declares listener add and remove methods for the battery voltage state thresholds, plus a
 * parameterless request; being void, the request returns no data to its caller.
 */
package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.listeners.power.HasGetBatteryVoltageStateThresholdsResponseListener;

public interface HasGetBatteryVoltageStateThresholdsCommand
{

    // <summary>
    // Get Battery Voltage State Thresholds command
    // </summary>

    void addGetBatteryVoltageStateThresholdsResponseListener(HasGetBatteryVoltageStateThresholdsResponseListener listener);


    void removeGetBatteryVoltageStateThresholdsResponseListener(HasGetBatteryVoltageStateThresholdsResponseListener listener);


    void getBatteryVoltageStateThresholds();

}
