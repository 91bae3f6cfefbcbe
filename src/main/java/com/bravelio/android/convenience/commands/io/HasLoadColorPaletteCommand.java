/*
 * Lets callers add and remove palette-load response listeners and request a palette load by
 * choosing a SpecdrumsColorPaletteIndicies constant from IoEnums.
 */
package com.bravelio.android.convenience.commands.io;

import com.bravelio.android.convenience.listeners.io.HasLoadColorPaletteResponseListener;

public interface HasLoadColorPaletteCommand
{
	public void addLoadColorPaletteResponseListener(HasLoadColorPaletteResponseListener listener);
	public void removeLoadColorPaletteResponseListener(HasLoadColorPaletteResponseListener listener);
	public void loadColorPalette(IoEnums.SpecdrumsColorPaletteIndicies selector);
}
