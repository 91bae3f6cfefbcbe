/*
 * Contract for managing bootloader-version reply listeners and sending the bootloader version
 * request, with no device mask parameter.
 */
package com.bravelio.android.convenience.commands.systemInfo;

import com.bravelio.android.convenience.listeners.systemInfo.HasGetBootloaderVersionResponseListener;

public interface HasGetBootloaderVersionCommand {
	void addGetBootloaderVersionResponseListener(HasGetBootloaderVersionResponseListener listener);
	void removeGetBootloaderVersionResponseListener(HasGetBootloaderVersionResponseListener listener);
	void getBootloaderVersion();
}
