package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.listeners.power.HasChargerStateChangedNotifyListener;

/**
 * Listener registration for charger state changed notifications. It has no method that sends a
 * command.
 */
public interface HasChargerStateChangedNotifyCommand {

	/**
	 * Adds a listener for charger state changed notifications.
	 */
	void addChargerStateChangedNotifyListener(
			HasChargerStateChangedNotifyListener listener);

	/**
	 * Removes a listener for charger state changed notifications.
	 */
	void removeChargerStateChangedNotifyListener(
			HasChargerStateChangedNotifyListener listener);

}
