/*
 * Declares a ping command that takes a short-array payload and a target deviceId, plus add and
 * remove methods for ping response listeners.
 */
package com.bravelio.android.convenience.targets.apiAndShell;

import com.bravelio.android.convenience.listeners.apiAndShell.HasPingResponseListener;

public interface HasPingWithTargetsCommand {
	public void ping(short[] data, byte deviceId);
	public void addPingResponseListener(HasPingResponseListener listenerToAdd);
	public void removePingResponseListener(HasPingResponseListener listenerToRemove);
}
