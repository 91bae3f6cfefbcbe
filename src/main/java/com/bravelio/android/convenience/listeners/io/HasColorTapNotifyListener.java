/*
 * Callback for a color-tap notification, given its status and the tap readings.
 */
package com.bravelio.android.convenience.listeners.io;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasColorTapNotifyListener {
	void colorTapNotify(HasResponseStatus status, HasColorTapNotifyListenerArgs args);
}
