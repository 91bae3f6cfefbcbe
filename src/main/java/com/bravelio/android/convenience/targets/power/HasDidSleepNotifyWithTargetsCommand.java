/*
 * Declares only adding and removing listeners for did-sleep notifications; no method here sends a
 * command.
 */
package com.bravelio.android.convenience.targets.power;

import com.bravelio.android.convenience.listeners.power.HasDidSleepNotifyListener;

public interface HasDidSleepNotifyWithTargetsCommand {
	public void addDidSleepNotifyListener(HasDidSleepNotifyListener listenerToAdd);
	public void removeDidSleepNotifyListener(HasDidSleepNotifyListener listenerToRemove);
}
