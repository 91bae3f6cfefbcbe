/*
 * Callback for a battery voltage reading, given the status and the voltage in volts as a float.
 */
package com.bravelio.android.convenience.listeners.power;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasGetBatteryVoltageInVoltsResponseListener {
	void getBatteryVoltageInVoltsResponse(HasResponseStatus status, HasGetBatteryVoltageInVoltsResponseListenerArgs args);
}
