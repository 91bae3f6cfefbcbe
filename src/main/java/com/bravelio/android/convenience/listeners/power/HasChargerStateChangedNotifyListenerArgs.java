/*
 * Read-only view of the charger state in a change notification.
 */
package com.bravelio.android.convenience.listeners.power;

import com.bravelio.android.convenience.commands.power.PowerEnums.ChargerStates;

public interface HasChargerStateChangedNotifyListenerArgs {
	public ChargerStates getChargerState();
}
