/*
 * Holds the battery voltage in volts, as a float, from a voltage query reply for its listener.
 */
package com.bravelio.android.convenience.listeners.power;

public class GetBatteryVoltageInVoltsResponseListenerArgs implements HasGetBatteryVoltageInVoltsResponseListenerArgs {
	private float _voltage;
	
	public float getVoltage() {
		return _voltage;
	}
	
	public GetBatteryVoltageInVoltsResponseListenerArgs(float voltage) {
		_voltage = voltage;
	}	
}
