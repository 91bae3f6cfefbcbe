/*
 * Lets callers add and remove listeners for the enable response, and send a single boolean that
 * enables or disables color-tap notification.
 */
package com.bravelio.android.convenience.commands.io;

import com.bravelio.android.convenience.listeners.io.HasEnableColorTapNotifyResponseListener;

public interface HasEnableColorTapNotifyCommand
{
	public void addEnableColorTapNotifyResponseListener(HasEnableColorTapNotifyResponseListener listener);
	public void removeEnableColorTapNotifyResponseListener(HasEnableColorTapNotifyResponseListener listener);
	public void enableColorTapNotify(boolean enable);
}
