/*
 * Toy models keyed by short name codes, the same codes valueFromPrefix in FirmwareUpdateType
 * recognises. valueFrom looks a code up in a static map, so "SD" gives SPECDRUMS and an unlisted
 * code gives null.
 */
package com.bravelio.android.convenience.enums;

import java.util.HashMap;
import java.util.Map;

public enum ToyType {
	UNKNOWN(""),
	BB8("BB"),
	SPRKPLUS("SK"),
	OLLIE("2B"),
	BRAVELIO("Bravelio"),
	BRAVELIO_MINI("SM"),
	BB9E("GB"),
	R2D2("D2"),
    R2Q5("Q5"),
	BRAVELIO_BOLT("SB"),
	SPECDRUMS("SD");
	
	private String value;
	
	private static Map<String, ToyType> map = new HashMap<String, ToyType>(); 

	static {
		for (ToyType type : ToyType.values()) {
			map.put(type.value, type);
		}
	}
	
	ToyType(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	
	public static ToyType valueFrom(String value) {
		return map.get(value);
	}
}
