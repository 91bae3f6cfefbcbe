/*
 * Read-only view of a ping reply's payload as an array of shorts.
 */
package com.bravelio.android.convenience.listeners.apiAndShell;

public interface HasPingResponseListenerArgs {
	public short[] getData();
}
