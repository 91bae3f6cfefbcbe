/*
 * Holds the charger state from a charger-state-changed notification; the constructor stores any
 * ChargerStates value, null included, and getChargerState returns it unchanged.
 */
package com.bravelio.android.convenience.listeners.power;

import com.bravelio.android.convenience.commands.power.PowerEnums.ChargerStates;

public class ChargerStateChangedNotifyListenerArgs implements HasChargerStateChangedNotifyListenerArgs {
	private ChargerStates _chargerState;
	
	@Override
	public ChargerStates getChargerState() {
		return _chargerState;
	}
	
	public ChargerStateChangedNotifyListenerArgs(ChargerStates chargerState) {
		_chargerState = chargerState;
	}	
}
