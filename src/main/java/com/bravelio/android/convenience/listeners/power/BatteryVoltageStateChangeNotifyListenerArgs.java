/*
 * Holds the battery voltage state carried by a state-change notification and returns it through
 * the args interface; the constructor accepts any BatteryVoltageStates value, null included.
 */
package com.bravelio.android.convenience.listeners.power;

import com.bravelio.android.convenience.commands.power.PowerEnums.BatteryVoltageStates;

public class BatteryVoltageStateChangeNotifyListenerArgs implements HasBatteryVoltageStateChangeNotifyListenerArgs {
	private BatteryVoltageStates _state;
	
	@Override
	public BatteryVoltageStates getState() {
		return _state;
	}
	
	public BatteryVoltageStateChangeNotifyListenerArgs(BatteryVoltageStates state) {
		_state = state;
	}	
}
