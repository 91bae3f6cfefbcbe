/*
 * Declares a request for the active color palette of the device chosen by deviceId, with add and
 * remove methods for listeners of its response.
 */
package com.bravelio.android.convenience.targets.io;

import com.bravelio.android.convenience.listeners.io.HasGetActiveColorPaletteResponseListener;

public interface HasGetActiveColorPaletteWithTargetsCommand {
	public void getActiveColorPalette(byte deviceId);
	public void addGetActiveColorPaletteResponseListener(HasGetActiveColorPaletteResponseListener listenerToAdd);
	public void removeGetActiveColorPaletteResponseListener(HasGetActiveColorPaletteResponseListener listenerToRemove);
}
