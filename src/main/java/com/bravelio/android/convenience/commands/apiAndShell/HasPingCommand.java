/*
 * Lets callers register and unregister ping response listeners and send a ping carrying an array
 * of shorts.
 */
package com.bravelio.android.convenience.commands.apiAndShell;

import com.bravelio.android.convenience.listeners.apiAndShell.HasPingResponseListener;

public interface HasPingCommand
{
	public void addPingResponseListener(HasPingResponseListener listener);
	public void removePingResponseListener(HasPingResponseListener listener);
	public void ping(short[] data);
}
