package com.bravelio.android.convenience.commands.power;

import java.util.HashMap;
import java.util.Map;

/**
 * Each enum maps a protocol code to a constant through getIndex. valueOf(int) looks the code up
 * and returns null for any code that is not listed.
 */
public class PowerEnums
{

    // <summary>
    // The charger states
    // </summary>
    public static enum ChargerStates
    {
        // <summary>
        // Unknown charger state
        // </summary>
        UNKNOWN{public int getIndex(){return 0x00;}},
        
        // <summary>
        // Not charging
        // </summary>
        NOT_CHARGING{public int getIndex(){return 0x01;}},

        // <summary>
        // Charging
        // </summary>
        CHARGING{public int getIndex(){return 0x02;}},

        // <summary>
        // Charged
        // </summary>
        CHARGED{public int getIndex(){return 0x03;}};

        /**
         * Filled once from getIndex, so a new constant is mapped without further changes. Two
         * constants sharing an index would leave only the later one in the map.
         */
        private static Map<Integer, ChargerStates> map = new HashMap<Integer, ChargerStates>();

	    /**
	     * This block runs after every constant exists and after map is assigned above. If the map
	     * declaration moved below this block, map would still be null here.
	     */
	    static
        {
	        for (ChargerStates state : ChargerStates.values()) 
            {
	                 map.put(state.getIndex(), state);
            }
	    }

        public abstract int getIndex();

        /**
         * Overloads Enum.valueOf(String), and an int argument selects this lookup. Codes outside 0
         * to 3 return null, so callers must check the result.
         */
        public static ChargerStates valueOf(int responseCode) 
        {
	        return map.get(responseCode);
	    }
    };

    // <summary>
    // The battery voltage states
    // </summary>
    public static enum BatteryVoltageStates
    {
        // <summary>
        // Unknown Battery Voltage State
        // </summary>
        UNKNOWN{public int getIndex(){return 0x00;}},
        
        // <summary>
        // Voltage OK
        // </summary>
        OK{public int getIndex(){return 0x01;}},

        // <summary>
        // Low voltage
        // </summary>
        LOW{public int getIndex(){return 0x02;}},

        // <summary>
        // Critical voltage
        // </summary>
        CRITICAL{public int getIndex(){return 0x03;}};

        private static Map<Integer, BatteryVoltageStates> map = new HashMap<Integer, BatteryVoltageStates>();

	    static
        {
	        for (BatteryVoltageStates state : BatteryVoltageStates.values()) 
            {
	                 map.put(state.getIndex(), state);
            }
	    }

        public abstract int getIndex();

        /**
         * Returns null for any code outside 0 to 3.
         */
        public static BatteryVoltageStates valueOf(int responseCode) 
        {
	        return map.get(responseCode);
	    }
    };

    // <summary>
    // The battery voltage and state states 
    // </summary>
    public static enum BatteryVoltageAndStateStates
    {
        // <summary>
        // The charged state
        // </summary>
        CHARGED{public int getIndex(){return 0x00;}},
        
        // <summary>
        // The charging state.
        // </summary>
        CHARGING{public int getIndex(){return 0x01;}},

        // <summary>
        // The not charging state.
        // </summary>
        NOT_CHARGING{public int getIndex(){return 0x02;}},

        // <summary>
        // The Voltage OK
        // </summary>
        OK{public int getIndex(){return 0x03;}},

        // <summary>
        // The Low Voltage.
        // </summary>
        LOW{public int getIndex(){return 0x04;}},

        // <summary>
        // The critical state.
        // </summary>
        CRITICAL{public int getIndex(){return 0x05;}},

        // <summary>
        // Reserved.
        // </summary>
        RESERVED{public int getIndex(){return 0x06;}},

        // <summary>
        // Unused.
        // </summary>
        UNUSED{public int getIndex(){return 0x07;}};
        
        /**
         * Codes here run from 0 to 7 and do not match the other enums. For example, CHARGED is 0
         * here but 3 in ChargerStates, so never convert between them by index.
         */
        private static Map<Integer, BatteryVoltageAndStateStates> map = new HashMap<Integer, BatteryVoltageAndStateStates>();

	    static
        {
	        for (BatteryVoltageAndStateStates state : BatteryVoltageAndStateStates.values()) 
            {
	                 map.put(state.getIndex(), state);
            }
	    }

        public abstract int getIndex();

        public static BatteryVoltageAndStateStates valueOf(int responseCode) 
        {
	        return map.get(responseCode);
	    }
    };

    // <summary>
    // The battery voltage reading types
    // </summary>
    public static enum BatteryVoltageReadingTypes
    {
        // <summary>
        // Calibrated and filtered reading
        // </summary>
        CALIBRATED_AND_FILTERED{public int getIndex(){return 0x00;}},
        
        // <summary>
        // Calibrated and unfiltered reading 
        // </summary>
        CALIBRATED_AND_UNFILTERED{public int getIndex(){return 0x01;}},

        // <summary>
        // Uncalibrated And unfiltered reading 
        // </summary>
        UNCALIBRATED_AND_UNFILTERED{public int getIndex(){return 0x02;}};

        private static Map<Integer, BatteryVoltageReadingTypes> map = new HashMap<Integer, BatteryVoltageReadingTypes>();

	    static
        {
	        for (BatteryVoltageReadingTypes readingType : BatteryVoltageReadingTypes.values()) 
            {
	                 map.put(readingType.getIndex(), readingType);
            }
	    }

        public abstract int getIndex();

        /**
         * Only 0 to 2 are defined, so valueOf(3) returns null.
         */
        public static BatteryVoltageReadingTypes valueOf(int responseCode) 
        {
	        return map.get(responseCode);
	    }
    }; 

}
