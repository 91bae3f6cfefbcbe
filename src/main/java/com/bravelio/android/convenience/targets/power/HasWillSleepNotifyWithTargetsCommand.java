/*
 * Declares only adding and removing listeners for will-sleep notifications; nothing here triggers
 * sleep or sends a command.
 */
package com.bravelio.android.convenience.targets.power;

import com.bravelio.android.convenience.listeners.power.HasWillSleepNotifyListener;

public interface HasWillSleepNotifyWithTargetsCommand {
	public void addWillSleepNotifyListener(HasWillSleepNotifyListener listenerToAdd);
	public void removeWillSleepNotifyListener(HasWillSleepNotifyListener listenerToRemove);
}
