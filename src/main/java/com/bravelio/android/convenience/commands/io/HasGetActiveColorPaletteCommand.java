/*
 * Lets callers add and remove active-palette response listeners and request the active palette
 * with a call that takes no arguments.
 */
package com.bravelio.android.convenience.commands.io;

import com.bravelio.android.convenience.listeners.io.HasGetActiveColorPaletteResponseListener;

public interface HasGetActiveColorPaletteCommand
{
	public void addGetActiveColorPaletteResponseListener(HasGetActiveColorPaletteResponseListener listener);
	public void removeGetActiveColorPaletteResponseListener(HasGetActiveColorPaletteResponseListener listener);
	public void getActiveColorPalette();
}
