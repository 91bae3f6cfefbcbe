/*
 * Declares a request for a color identification report, passing red, green and blue values and a
 * confidence threshold as shorts with a target deviceId, plus response listener registration.
 */
package com.bravelio.android.convenience.targets.io;

import com.bravelio.android.convenience.listeners.io.HasGetColorIdentificationReportResponseListener;

public interface HasGetColorIdentificationReportWithTargetsCommand {
	public void getColorIdentificationReport(short red, short green, short blue, short confidenceThreshold, byte deviceId);
	public void addGetColorIdentificationReportResponseListener(HasGetColorIdentificationReportResponseListener listenerToAdd);
	public void removeGetColorIdentificationReportResponseListener(HasGetColorIdentificationReportResponseListener listenerToRemove);
}
