/*
 * Names the firmware update inputs, each tied to a string key. A static map built from values()
 * lets valueFrom turn a key back into its constant, e.g. "stimage" gives ST_IMAGE; an unregistered
 * string gives null.
 */
package com.bravelio.android.convenience.enums;

import java.util.HashMap;
import java.util.Map;

public enum FirmwareUpdatePath {

	NORDIC("nordicpath"),
	ST("stpath"),
	ST_IMAGE("stimage"),
	AUDIO("audiopath"),
	ANIMATION_DATA("animationDataPath"),
	ANIMATION_DATA_MAP("animationDataMapPath");

	private String value;

	private static Map<String, FirmwareUpdatePath> map = new HashMap<String, FirmwareUpdatePath>();

	static {
		for (FirmwareUpdatePath path : FirmwareUpdatePath.values()) {
			map.put(path.value, path);
		}
	}

	FirmwareUpdatePath(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static FirmwareUpdatePath valueFrom(String value) {
		return map.get(value);
	}

}
