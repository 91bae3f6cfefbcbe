/*
 * Holds the ChargerStates value from a charger-state query reply; the constructor sets it,
 * getChargerState returns it, and nothing else changes it.
 */
package com.bravelio.android.convenience.listeners.power;

import com.bravelio.android.convenience.commands.power.PowerEnums.ChargerStates;

public class GetChargerStateResponseListenerArgs implements HasGetChargerStateResponseListenerArgs {
	private ChargerStates _chargerState;
	
	public ChargerStates getChargerState() {
		return _chargerState;
	}
	
	public GetChargerStateResponseListenerArgs(ChargerStates chargerState) {
		_chargerState = chargerState;
	}	
}
