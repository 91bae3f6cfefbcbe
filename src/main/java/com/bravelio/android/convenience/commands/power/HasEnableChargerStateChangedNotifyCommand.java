package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.listeners.power.HasEnableChargerStateChangedNotifyResponseListener;

/**
 * Untargeted command for switching charger state changed notifications on or off, plus
 * registration of listeners for its response.
 */
public interface HasEnableChargerStateChangedNotifyCommand {

	/**
	 * Adds a listener for {@linkplain EnableChargerStateChangedNotifyCommand} response.
	 */
	void addEnableChargerStateChangedNotifyResponseListener(
			HasEnableChargerStateChangedNotifyResponseListener listener);

	/**
	 * Enables or disables the charger state changed notifications.
	 * 
	 * @param state
	 *            Boolean enabling or disabling notifications
	 */
	void enableChargerStateChangedNotify(boolean state);

	/**
	 * Removes a listener for {@linkplain EnableChargerStateChangedNotifyCommand} response.
	 */
	void removeEnableChargerStateChangedNotifyResponseListener(
			HasEnableChargerStateChangedNotifyResponseListener listener);

}
