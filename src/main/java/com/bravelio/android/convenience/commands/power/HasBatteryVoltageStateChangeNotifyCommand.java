package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.listeners.power.HasBatteryVoltageStateChangeNotifyListener;

/**
 * Listener registration for battery voltage state change notifications. It has no method that
 * sends a command.
 */
public interface HasBatteryVoltageStateChangeNotifyCommand {

	/**
	 * Adds a listener for battery voltage state change notifications.
	 */
	void addBatteryVoltageStateChangeNotifyListener(
			HasBatteryVoltageStateChangeNotifyListener listener);

	/**
	 * Removes a listener for battery voltage state change notifications.
	 */
	void removeBatteryVoltageStateChangeNotifyListener(
			HasBatteryVoltageStateChangeNotifyListener listener);

}
