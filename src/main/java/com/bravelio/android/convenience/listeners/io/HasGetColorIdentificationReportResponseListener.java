/*
 * Callback for a color-identification report reply, receiving its status and the wrapper around
 * the report's short array.
 */
package com.bravelio.android.convenience.listeners.io;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasGetColorIdentificationReportResponseListener {
	void getColorIdentificationReportResponse(HasResponseStatus status, HasGetColorIdentificationReportResponseListenerArgs args);
}
