/*
 * Holds the BatteryVoltageStates value from a battery-state query reply; the constructor sets it
 * once, and afterward it is only read through getState.
 */
package com.bravelio.android.convenience.listeners.power;

import com.bravelio.android.convenience.commands.power.PowerEnums.BatteryVoltageStates;

public class GetBatteryVoltageStateResponseListenerArgs implements HasGetBatteryVoltageStateResponseListenerArgs {
	private BatteryVoltageStates _state;
	
	public BatteryVoltageStates getState() {
		return _state;
	}
	
	public GetBatteryVoltageStateResponseListenerArgs(BatteryVoltageStates state) {
		_state = state;
	}	
}
