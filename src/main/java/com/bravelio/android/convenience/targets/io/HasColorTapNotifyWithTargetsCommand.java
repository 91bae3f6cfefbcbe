/*
 * Declares only registration and removal of color tap notification listeners; it has no method
 * that sends a command.
 */
package com.bravelio.android.convenience.targets.io;

import com.bravelio.android.convenience.listeners.io.HasColorTapNotifyListener;

public interface HasColorTapNotifyWithTargetsCommand {
	public void addColorTapNotifyListener(HasColorTapNotifyListener listenerToAdd);
	public void removeColorTapNotifyListener(HasColorTapNotifyListener listenerToRemove);	
}
