/*
 * Declares a deep sleep command taking a short delayBeforeSleepInSeconds and a deviceId target,
 * plus add and remove methods for its response listeners.
 */
package com.bravelio.android.convenience.targets.power;

import com.bravelio.android.convenience.listeners.power.HasEnterDeepSleepResponseListener;

public interface HasEnterDeepSleepWithTargetsCommand {
	public void enterDeepSleep(short delayBeforeSleepInSeconds, byte deviceId);
	public void addEnterDeepSleepResponseListener(HasEnterDeepSleepResponseListener listenerToAdd);
	public void removeEnterDeepSleepResponseListener(HasEnterDeepSleepResponseListener listenerToRemove);
}
