/*
 * Callback for a charger state query, given the status and the charger state wrapper.
 */
package com.bravelio.android.convenience.listeners.power;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasGetChargerStateResponseListener {
	void getChargerStateResponse(HasResponseStatus status, HasGetChargerStateResponseListenerArgs args);
}
