/*
 * Callback told only the status after a color palette is loaded.
 */
package com.bravelio.android.convenience.listeners.io;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasLoadColorPaletteResponseListener {
	void loadColorPaletteResponse(HasResponseStatus status);
}
