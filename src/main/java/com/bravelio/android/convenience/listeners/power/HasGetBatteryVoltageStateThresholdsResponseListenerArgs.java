/*
 * Read-only access to the critical threshold, low threshold and hysteresis as floats.
 */
package com.bravelio.android.convenience.listeners.power;

public interface HasGetBatteryVoltageStateThresholdsResponseListenerArgs {
	public float getCriticalThreshold();
	public float getLowThreshold();
	public float getHysteresis();	
}
