/*
 * Callback told only the status after enabling color-tap notifications.
 */
package com.bravelio.android.convenience.listeners.io;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasEnableColorTapNotifyResponseListener {
	void enableColorTapNotifyResponse(HasResponseStatus status);
}
