/*
 * Declares a command switching color tap notifications on or off for a deviceId target, with add
 * and remove methods for its response listeners.
 */
package com.bravelio.android.convenience.targets.io;

import com.bravelio.android.convenience.listeners.io.HasEnableColorTapNotifyResponseListener;

public interface HasEnableColorTapNotifyWithTargetsCommand {
	public void enableColorTapNotify(boolean isEnabled, byte deviceId);
	public void addEnableColorTapNotifyResponseListener(HasEnableColorTapNotifyResponseListener listenerToAdd);
	public void removeEnableColorTapNotifyResponseListener(HasEnableColorTapNotifyResponseListener listenerToRemove);
}
