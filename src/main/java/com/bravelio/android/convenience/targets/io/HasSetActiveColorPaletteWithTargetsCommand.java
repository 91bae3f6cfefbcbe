/*
 * Declares sending palette data as a short array to set the active color palette on a deviceId
 * target, with add and remove methods for response listeners.
 */
package com.bravelio.android.convenience.targets.io;

import com.bravelio.android.convenience.listeners.io.HasSetActiveColorPaletteResponseListener;

public interface HasSetActiveColorPaletteWithTargetsCommand {
	public void setActiveColorPalette(short[] paletteData, byte deviceId);
	public void addSetActiveColorPaletteResponseListener(HasSetActiveColorPaletteResponseListener listenerToAdd);
	public void removeSetActiveColorPaletteResponseListener(HasSetActiveColorPaletteResponseListener listenerToRemove);
}
