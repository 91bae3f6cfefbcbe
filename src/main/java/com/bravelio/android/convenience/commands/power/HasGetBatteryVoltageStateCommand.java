/*
 * Declares listener add and remove methods for battery voltage state replies, plus a request with
 * no arguments; the request is void, so it hands nothing back directly.
 */
package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.listeners.power.HasGetBatteryVoltageStateResponseListener;

public interface HasGetBatteryVoltageStateCommand
{

    // <summary>
    // Get Battery Voltage State command
    // </summary>

    void addGetBatteryVoltageStateResponseListener(HasGetBatteryVoltageStateResponseListener listener);


    void removeGetBatteryVoltageStateResponseListener(HasGetBatteryVoltageStateResponseListener listener);


    void getBatteryVoltageState();

}
