/*
 * Callback for a battery thresholds query, given the status and the critical, low and hysteresis
 * floats.
 */
package com.bravelio.android.convenience.listeners.power;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasGetBatteryVoltageStateThresholdsResponseListener {
	void getBatteryVoltageStateThresholdsResponse(HasResponseStatus status, HasGetBatteryVoltageStateThresholdsResponseListenerArgs args);
}
