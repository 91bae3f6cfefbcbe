/*
 * Read-only view exposing the stats ID of a reply as an int.
 */
package com.bravelio.android.convenience.listeners.systemInfo;

public interface HasGetStatsIdResponseListenerArgs {
	public int getStatsId();
}
