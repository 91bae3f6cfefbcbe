/*
 * Read-only view of a main application version as three ints.
 */
package com.bravelio.android.convenience.listeners.systemInfo;

public interface HasGetMainAppVersionResponseListenerArgs {
	public int getMajor();
	public int getMinor();
	public int getRevision();
}
