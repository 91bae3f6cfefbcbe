/*
 * Callback for a charger state change notification, given its status and the charger state.
 */
package com.bravelio.android.convenience.listeners.power;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasChargerStateChangedNotifyListener {
	void chargerStateChangedNotify(HasResponseStatus status, HasChargerStateChangedNotifyListenerArgs args);
}
