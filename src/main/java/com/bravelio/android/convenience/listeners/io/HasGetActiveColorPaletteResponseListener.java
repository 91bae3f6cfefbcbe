/*
 * Callback for an active-palette query, given the status and the palette's short array.
 */
package com.bravelio.android.convenience.listeners.io;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasGetActiveColorPaletteResponseListener {
	void getActiveColorPaletteResponse(HasResponseStatus status, HasGetActiveColorPaletteResponseListenerArgs args);
}
