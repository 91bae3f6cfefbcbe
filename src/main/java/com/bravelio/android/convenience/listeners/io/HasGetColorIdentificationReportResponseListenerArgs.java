/*
 * Read-only access to a color-identification report's array of shorts.
 */
package com.bravelio.android.convenience.listeners.io;

public interface HasGetColorIdentificationReportResponseListenerArgs {
	public short[] getIndexConfidenceByte();
}
