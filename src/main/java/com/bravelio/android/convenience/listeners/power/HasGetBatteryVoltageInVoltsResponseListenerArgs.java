/*
 * Read-only access to a battery voltage reply's value in volts.
 */
package com.bravelio.android.convenience.listeners.power;

public interface HasGetBatteryVoltageInVoltsResponseListenerArgs {
	public float getVoltage();
}
