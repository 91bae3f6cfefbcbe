/*
 * Read-only view of a bootloader version as major, minor and revision ints.
 */
package com.bravelio.android.convenience.listeners.systemInfo;

public interface HasGetBootloaderVersionResponseListenerArgs {
	public int getMajor();
	public int getMinor();
	public int getRevision();
}
