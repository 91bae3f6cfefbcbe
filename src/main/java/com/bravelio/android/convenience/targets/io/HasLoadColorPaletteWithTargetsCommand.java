/*
 * Declares loading a color palette chosen by an IoEnums.SpecdrumsColorPaletteIndicies value onto
 * the device given by deviceId, plus add and remove methods for response listeners.
 */
package com.bravelio.android.convenience.targets.io;

import com.bravelio.android.convenience.commands.io.IoEnums;
import com.bravelio.android.convenience.listeners.io.HasLoadColorPaletteResponseListener;

public interface HasLoadColorPaletteWithTargetsCommand {
	public void loadColorPalette(IoEnums.SpecdrumsColorPaletteIndicies index, byte deviceId);
	public void addLoadColorPaletteResponseListener(HasLoadColorPaletteResponseListener listenerToAdd);
	public void removeLoadColorPaletteResponseListener(HasLoadColorPaletteResponseListener listenerToRemove);
}
