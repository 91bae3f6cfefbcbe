/*
 * Sensor data streams, each paired with a short string key. The static block fills a map from
 * every constant's key, so valueFrom("gyro") returns GYROSCOPE and a key no constant declares
 * returns null. Keys are case-sensitive, so "normalizedGyro" does not match NORMALIZED_GYRO.
 */
package com.bravelio.android.convenience.enums;

import java.util.HashMap;
import java.util.Map;

public enum SensorDataType {
	
	UNKNOWN(""),
	
	NONE("none"),
	
	ACCELEROMETER("accel"),
	
	ACCELEROMETER_MAGNITUDE("accelMag"),
	
	ATTITUDE("att"),
	
	BACK_EMF("emf"),
	
	BASIC_IMU("basicIMU"),
	
	GESTURE_ACCELERATION("gestAccel"),

	GESTURE_GYROSCOPE("gestGyro"),
	
	GYROSCOPE("gyro"),
	
	IMU_EULER("imuEuler"),
	
	LOCATOR("loc"),
	
	ORIENTATION_QUATERNIAN("orientQuat"),
	
	ROLL_SPEED("rollSpeed"),
	
	ROLL_YAW("rollYaw"),
	
	VELOCITY("vel"),
	
	NORMALIZED_SPEED("normalizedspeed"),
	
	NORMALIZED_ACCELERATION("normalizedacceleration"),
	
	NORMALIZED_GYRO("normalizedgyro"),
	
	R2D2_HEAD_ANGLE("r2d2headangle");
	
	
	private String value;
	
	private static Map<String, SensorDataType> map = new HashMap<String, SensorDataType>(); 

	static {
		for (SensorDataType type : SensorDataType.values()) {
			map.put(type.value, type);
		}
	}
	
	SensorDataType(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	
	public static SensorDataType valueFrom(String value) {
		return map.get(value);
	}
	
}
