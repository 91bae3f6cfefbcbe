/*
 * Callback told only the status after setting all LEDs from an 8-bit mask.
 */
package com.bravelio.android.convenience.listeners.io;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasSetAllLedsWith8BitMaskResponseListener {
	void setAllLedsWith8BitMaskResponse(HasResponseStatus status);
}
