/*
 * Declares setting LEDs from a group bitmask and an array of brightness values on the device given
 * by deviceId, plus add and remove methods for response listeners.
 */
package com.bravelio.android.convenience.targets.io;

import com.bravelio.android.convenience.listeners.io.HasSetAllLedsWith8BitMaskResponseListener;

public interface HasSetAllLedsWith8BitMaskWithTargetsCommand {
	public void setAllLedsWith8BitMask(short ledGroupCodesBitmask, short[] ledBrightnessValues, byte deviceId);
	public void addSetAllLedsWith8BitMaskResponseListener(HasSetAllLedsWith8BitMaskResponseListener listenerToAdd);
	public void removeSetAllLedsWith8BitMaskResponseListener(HasSetAllLedsWith8BitMaskResponseListener listenerToRemove);
}
