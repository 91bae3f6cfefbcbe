/*
 * Holds the three float settings from a battery voltage thresholds query (critical threshold, low
 * threshold and hysteresis) for the listener.
 */
package com.bravelio.android.convenience.listeners.power;

public class GetBatteryVoltageStateThresholdsResponseListenerArgs implements HasGetBatteryVoltageStateThresholdsResponseListenerArgs {
	private float _criticalThreshold;
	private float _lowThreshold;
	private float _hysteresis;
	
	@Override
	public float getCriticalThreshold() {
		return _criticalThreshold;
	}
	
	@Override
	public float getLowThreshold() {
		return _lowThreshold;
	}
	
	@Override
	public float getHysteresis() {
		return _hysteresis;
	}
	
	/**
	 * Parameter order is critical, low, hysteresis; swapping the first two floats still compiles
	 * and mislabels the thresholds.
	 */
	public GetBatteryVoltageStateThresholdsResponseListenerArgs(float criticalThreshold, float lowThreshold, float hysteresis) {
		_criticalThreshold = criticalThreshold;
		_lowThreshold = lowThreshold;
		_hysteresis = hysteresis;
	}
}
