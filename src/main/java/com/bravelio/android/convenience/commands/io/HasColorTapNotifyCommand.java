/*
 * Lets callers add and remove color-tap notification listeners; it declares no method that sends
 * anything.
 */
package com.bravelio.android.convenience.commands.io;

import com.bravelio.android.convenience.listeners.io.HasColorTapNotifyListener;

public interface HasColorTapNotifyCommand
{
	public void addColorTapNotifyListener(HasColorTapNotifyListener listener);
	public void removeColorTapNotifyListener(HasColorTapNotifyListener listener);
}
