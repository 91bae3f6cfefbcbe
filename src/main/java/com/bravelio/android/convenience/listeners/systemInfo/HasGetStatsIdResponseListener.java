/*
 * Callback for stats ID replies, given the response status and the stats ID arguments.
 */
package com.bravelio.android.convenience.listeners.systemInfo;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasGetStatsIdResponseListener {
	void getStatsIdResponse(HasResponseStatus status, HasGetStatsIdResponseListenerArgs args);
}
