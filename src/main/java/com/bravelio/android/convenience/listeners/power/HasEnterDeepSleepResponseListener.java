/*
 * Callback told only the status of a deep-sleep request.
 */
package com.bravelio.android.convenience.listeners.power;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasEnterDeepSleepResponseListener {
	void enterDeepSleepResponse(HasResponseStatus status);
}
