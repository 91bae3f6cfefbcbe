/*
 * Callback for a did-sleep notification, which carries only a status.
 */
package com.bravelio.android.convenience.listeners.power;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasDidSleepNotifyListener {
	void didSleepNotify(HasResponseStatus status);
}
