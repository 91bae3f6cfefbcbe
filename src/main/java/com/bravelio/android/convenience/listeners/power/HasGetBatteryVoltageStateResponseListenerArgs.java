/*
 * Read-only access to the BatteryVoltageStates value from a battery state query.
 */
package com.bravelio.android.convenience.listeners.power;

import com.bravelio.android.convenience.commands.power.PowerEnums.BatteryVoltageStates;

public interface HasGetBatteryVoltageStateResponseListenerArgs {
	public BatteryVoltageStates getState();
}
