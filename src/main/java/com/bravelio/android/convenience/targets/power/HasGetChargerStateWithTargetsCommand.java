/*
 * Declares a request for the charger state of the device given by deviceId, with add and remove
 * methods for listeners of its response.
 */
package com.bravelio.android.convenience.targets.power;

import com.bravelio.android.convenience.listeners.power.HasGetChargerStateResponseListener;

public interface HasGetChargerStateWithTargetsCommand {
	public void getChargerState(byte deviceId);
	public void addGetChargerStateResponseListener(HasGetChargerStateResponseListener listenerToAdd);
	public void removeGetChargerStateResponseListener(HasGetChargerStateResponseListener listenerToRemove);
}
