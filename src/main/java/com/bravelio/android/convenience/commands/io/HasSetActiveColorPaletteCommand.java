/*
 * Lets callers add and remove listeners for setting the active palette, and send a palette given
 * as an array of shorts.
 */
package com.bravelio.android.convenience.commands.io;

import com.bravelio.android.convenience.listeners.io.HasSetActiveColorPaletteResponseListener;

public interface HasSetActiveColorPaletteCommand
{
	public void addSetActiveColorPaletteResponseListener(HasSetActiveColorPaletteResponseListener listener);
	public void removeSetActiveColorPaletteResponseListener(HasSetActiveColorPaletteResponseListener listener);
	public void setActiveColorPalette(short[] d12ByteColorPalette);
}
