/*
 * Firmware update families, each with a string key. valueFrom looks up that key through a static
 * map and returns null for unknown strings, while valueFromPrefix maps a toy-name prefix to a
 * family.
 */
package com.bravelio.android.convenience.enums;

import java.util.HashMap;
import java.util.Map;

public enum FirmwareUpdateType {

	LMQ("lmq"),
	VD1("vd1"),
	MINI("mini"),
	V1("v1robot"),
	BOLT("bolt"),
	SPECDRUMS("specdrums"),
	CLASSIC("classic"),
	UNKNOWN("unknown");

	private String value;

	private static Map<String, FirmwareUpdateType> map = new HashMap<String, FirmwareUpdateType>();

	static {
		for (FirmwareUpdateType type : FirmwareUpdateType.values()) {
			map.put(type.value, type);
		}
	}

	FirmwareUpdateType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static FirmwareUpdateType valueFrom(String value) {
		return map.get(value);
	}

    public static FirmwareUpdateType valueFromPrefix(String prefix){
        // Several prefixes share a family, e.g. "GB", "Q5" and "D2" all give VD1; any unlisted
        // prefix gives UNKNOWN, and a null prefix throws NullPointerException because a switch on
        // a String dereferences it.
        switch (prefix) {
            case "GB":
            case "Q5":
            case "D2":
                return VD1;
            case "LM":
                return LMQ;
            case "SM":
                return MINI;
            case "Bravelio":
                return CLASSIC;
            case "SK":
            case "2B":
            case "BB":
                return V1;
            case "SB":
                return BOLT;
            case "SD":
                return SPECDRUMS;
            default:
                return UNKNOWN;
        }
    }
}
