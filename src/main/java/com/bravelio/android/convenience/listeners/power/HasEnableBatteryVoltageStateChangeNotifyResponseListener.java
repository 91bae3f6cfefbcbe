/*
 * Callback told only the status after enabling battery voltage state change notifications.
 */
package com.bravelio.android.convenience.listeners.power;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasEnableBatteryVoltageStateChangeNotifyResponseListener {
	void enableBatteryVoltageStateChangeNotifyResponse(HasResponseStatus status);
}
