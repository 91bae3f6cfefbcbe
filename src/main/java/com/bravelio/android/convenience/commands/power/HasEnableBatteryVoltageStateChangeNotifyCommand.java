package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.listeners.power.HasEnableBatteryVoltageStateChangeNotifyResponseListener;

/**
 * Untargeted command for switching battery voltage state change notifications on or off, plus
 * registration of listeners for its response.
 */
public interface HasEnableBatteryVoltageStateChangeNotifyCommand {

	/**
	 * Adds a listener for the enable battery voltage state change notify
	 * response.
	 */
	void addEnableBatteryVoltageStateChangeNotifyResponseListener(
			HasEnableBatteryVoltageStateChangeNotifyResponseListener listener);

	/**
	 * Enables or disables the battery voltage state change notifications.
	 * 
	 * @param state
	 *            Boolean enabling or disabling notifications
	 */
	void enableBatteryVoltageStateChangeNotify(boolean state);

	/**
	 * Removes a listener for the enable battery voltage state change notify
	 * response.
	 */
	void removeEnableBatteryVoltageStateChangeNotifyResponseListener(
			HasEnableBatteryVoltageStateChangeNotifyResponseListener listener);

}
