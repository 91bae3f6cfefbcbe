/*
 * Implemented by GetMainAppVersionCommand, whose getMainAppVersion() sends with the all-bits mask
 * (byte) -1; listeners receive the parsed version.
 */
package com.bravelio.android.convenience.commands.systemInfo;

import com.bravelio.android.convenience.listeners.systemInfo.HasGetMainAppVersionResponseListener;

public interface HasGetMainAppVersionCommand {
	void addGetMainAppVersionResponseListener(HasGetMainAppVersionResponseListener listener);
	void removeGetMainAppVersionResponseListener(HasGetMainAppVersionResponseListener listener);
	void getMainAppVersion();
}
