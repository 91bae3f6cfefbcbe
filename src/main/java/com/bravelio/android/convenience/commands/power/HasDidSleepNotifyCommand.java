package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.listeners.power.HasDidSleepNotifyListener;

/**
 * Listener registration for did-sleep notifications only.
 */
public interface HasDidSleepNotifyCommand {

	/**
	 * Adds a listener for did-sleep notifications.
	 */
	void addDidSleepNotifyListener(HasDidSleepNotifyListener listener);

	/**
	 * Removes a listener for did-sleep notifications.
	 */
	void removeDidSleepNotifyListener(HasDidSleepNotifyListener listener);

}
