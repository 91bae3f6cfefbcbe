/*
 * Declares a sleep command taking only a deviceId, plus add and remove methods for its response
 * listeners.
 */
package com.bravelio.android.convenience.targets.power;

import com.bravelio.android.convenience.listeners.power.HasSleepResponseListener;

public interface HasSleepWithTargetsCommand {
	public void sleep(byte deviceId);
	public void addSleepResponseListener(HasSleepResponseListener listenerToAdd);
	public void removeSleepResponseListener(HasSleepResponseListener listenerToRemove);
}
