/*
 * Callback for bootloader version replies, receiving the response status alongside the version
 * arguments.
 */
package com.bravelio.android.convenience.listeners.systemInfo;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasGetBootloaderVersionResponseListener {
	void getBootloaderVersionResponse(HasResponseStatus status, HasGetBootloaderVersionResponseListenerArgs args);
}
