/*
 * Read-only access to the short array returned by an active-palette query.
 */
package com.bravelio.android.convenience.listeners.io;

public interface HasGetActiveColorPaletteResponseListenerArgs {
	public short[] getRgbIndexBytes();
}
