/*
 * Lets callers add and remove listeners for this LED command, and send one short group bitmask
 * together with an array of short brightness values.
 */
package com.bravelio.android.convenience.commands.io;

import com.bravelio.android.convenience.listeners.io.HasSetAllLedsWith8BitMaskResponseListener;

public interface HasSetAllLedsWith8BitMaskCommand
{
	public void addSetAllLedsWith8BitMaskResponseListener(HasSetAllLedsWith8BitMaskResponseListener listener);
	public void removeSetAllLedsWith8BitMaskResponseListener(HasSetAllLedsWith8BitMaskResponseListener listener);
	public void setAllLedsWith8BitMask(short ledGroupCodesBitmask, short[] ledBrightnessValues);
}
