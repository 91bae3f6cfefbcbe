/*
 * Selects which stats endpoint is used, with Production as 0 and Staging as 1. valueFrom reverses
 * this through a static map, so valueFrom(1) is Staging and valueFrom(2) is null.
 */
package com.bravelio.android.convenience.enums;

import java.util.HashMap;
import java.util.Map;

public enum StatsEnvironment {
	Production(0),
	Staging(1);

	private Integer value;
	
	private static Map<Integer, StatsEnvironment> map = new HashMap<Integer, StatsEnvironment>(); 

	static {
		for (StatsEnvironment environment : StatsEnvironment.values()) {
			map.put(environment.value, environment);
		}
	}
	
	StatsEnvironment(Integer value) {
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}
	
	public static StatsEnvironment valueFrom(Integer value) {
		return map.get(value);
	}
}
