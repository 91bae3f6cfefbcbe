/*
 * Callback for a battery voltage state change notification, given the status and the state it
 * carries.
 */
package com.bravelio.android.convenience.listeners.power;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasBatteryVoltageStateChangeNotifyListener {
	void batteryVoltageStateChangeNotify(HasResponseStatus status, HasBatteryVoltageStateChangeNotifyListenerArgs args);
}
