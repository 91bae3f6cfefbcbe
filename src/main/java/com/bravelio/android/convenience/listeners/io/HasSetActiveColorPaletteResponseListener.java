/*
 * Callback told only the status after setting the active color palette.
 */
package com.bravelio.android.convenience.listeners.io;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasSetActiveColorPaletteResponseListener {
	void setActiveColorPaletteResponse(HasResponseStatus status);
}
