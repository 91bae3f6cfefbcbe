/*
 * Callback for main application version replies, receiving the response status with the version
 * arguments.
 */
package com.bravelio.android.convenience.listeners.systemInfo;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasGetMainAppVersionResponseListener {
	void getMainAppVersionResponse(HasResponseStatus status, HasGetMainAppVersionResponseListenerArgs args);
}
