/*
 * Callback for a battery voltage state query, given the status and the state wrapper.
 */
package com.bravelio.android.convenience.listeners.power;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasGetBatteryVoltageStateResponseListener {
	void getBatteryVoltageStateResponse(HasResponseStatus status, HasGetBatteryVoltageStateResponseListenerArgs args);
}
