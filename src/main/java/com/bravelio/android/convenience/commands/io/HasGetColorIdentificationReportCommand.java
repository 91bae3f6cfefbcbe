/*
 * Lets callers add and remove color identification report listeners and request a report given
 * four shorts: colorMask, rfid, minConf and classRouting, in that order.
 */
package com.bravelio.android.convenience.commands.io;

import com.bravelio.android.convenience.listeners.io.HasGetColorIdentificationReportResponseListener;

public interface HasGetColorIdentificationReportCommand
{
	public void addGetColorIdentificationReportResponseListener(HasGetColorIdentificationReportResponseListener listener);
	public void removeGetColorIdentificationReportResponseListener(HasGetColorIdentificationReportResponseListener listener);
	public void getColorIdentificationReport(short colorMask, short rfid, short minConf, short classRouting);
}
