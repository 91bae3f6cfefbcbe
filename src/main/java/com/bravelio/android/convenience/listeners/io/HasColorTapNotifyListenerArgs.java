/*
 * Read-only view of one color tap: color channels, confidence, classification id and intensity,
 * all as shorts.
 */
package com.bravelio.android.convenience.listeners.io;

public interface HasColorTapNotifyListenerArgs {
	public short getRed();
	public short getGreen();
	public short getBlue();
	public short getConfidence();
	public short getColorClassificationId();
	public short getTapIntensity();
}
