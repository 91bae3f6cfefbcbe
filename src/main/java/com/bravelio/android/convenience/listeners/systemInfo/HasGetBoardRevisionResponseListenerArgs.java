/*
 * Read-only view of a board revision reply, returned as a short.
 */
package com.bravelio.android.convenience.listeners.systemInfo;

public interface HasGetBoardRevisionResponseListenerArgs {
	public short getRevision();
}
