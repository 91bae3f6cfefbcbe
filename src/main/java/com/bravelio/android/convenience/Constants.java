/*
 * Holds the string, char and int constants used to build and read SISTR messages, toy connection
 * states and defaults, plus the text for MRSP status codes. Nested SISTR classes group message
 * names, argument keys, filter kinds and type letters, and a pattern that a SISTR string must
 * match: a letter, a colon, some text, then an optional parenthesized list of key=value; pairs.
 * MRSP turns a byte status into text through a table it builds lazily.
 */
package com.bravelio.android.convenience;

/**
 * This class holds all of the SISTR Constants, as well as default values.
 */
public final class Constants
{
    /**
     * Package-visible class that holds SISTR constants.
     */
    static final class SISTR
    {
        /**
         * SISTR name constants.
         */
        static final class NAME
        {
            /**
             * Message names sent to or received from the core; every value is lower case with no
             * separators.
             */
            static final String CANCEL = "cancel";
            static final String CREATE = "create";
            static final String DESTROY = "destroy";
            static final String FIRMWARE_UPDATE = "firmwareupdate";
            static final String FIRMWARE_STATUS = "firmwarestatus";
            static final String FIRMWARE_PROGRESS = "firmwareprogress";
            static final String FIRMWARE_STATE = "firmwarestate";

            static final String START = "start";
            static final String TOY_FOUND = "toyfound";

            // Classic Toy Scanning
            static final String LOOK_FOR_CLASSIC_TOYS = "btscanstart";
            /**
             * Classic scanning has its own start, stop and found names, apart from LOOK_FOR_TOYS
             * and STOP_LOOKING_FOR_TOYS below.
             */
            static final String STOP_LOOKING_FOR_CLASSIC_TOYS = "btscanstop";
            static final String CLASSIC_TOY_FOUND = "btscanfound";

            static final String RESET = "reset";
            static final String INTERRUPT = "interrupt";
            static final String STOP = "stop";
            static final String DISCONNECT = "disconnecttoy";
            static final String SET_LOGS = "setlogs";

            static final String TOY_CHANGED_STATE = "toychangedstate";

            static final String SET_COMMAND_QUEUE = "setapicommandqueue";

            static final String LOOK_FOR_TOYS = "lookfortoys";
            static final String STOP_LOOKING_FOR_TOYS = "stoplookfortoys";
            static final String SET_FILTER = "settoyfilter";

            /**
             * These getter names share the "ds" suffix with the ARGUMENT.DISCOVERY_STRING key
             * value.
             */
            static final String CONNECT = "connecttoyds";
            static final String GET_TYPE_FROM_DISCOVERY_STRING = "gettypeds";
            static final String GET_NAME_FROM_DISCOVERY_STRING = "getnameds";
            static final String GET_IDENTIFIER_FROM_DISCOVERY_STRING = "getidds";
            static final String GET_RSSI_FROM_DISCOVERY_STRING = "getrssids";

            static final String PUMP = "messagepump";
        }

        /**
         * SISTR argument constants.
         */
        static final class ARGUMENT
        {
            // Used for looking for toys
            static final String FILTER_NAME = "name";
            static final String FILTER_PREFIXES = "prefixes";
            static final String FILTER_THRESHOLD = "threshold";

            /**
             * FirmwareUpdateControl writes "id" and "mac" and reads "state" as literals rather
             * than through these constants, so changing a value here does not change it there.
             */
            static final String STATE = "state";
            static final String ID = "id";
            static final String MAC_ADDRESS = "mac";

            static final String ENABLE = "enable";
            static final String DISABLE = "disable";

            static final String THROTTLE = "throttle";
            static final String DELAY = "delay";
            static final String VALUE = "value";
            static final String SPEED = "speed";
            static final String MODE = "mode";
            static final String SENSOR_INTERVAL="interval";
            static final String SENSOR_REQUEST="req";
            static final String SENSOR_COUNT="count";

            static final String TYPE = "type";
            /**
             * NAME has the same value as FILTER_NAME, so both refer to one argument key.
             */
            static final String NAME = "name";
            static final String FILE_PATH = "filepath";

            static final String DISCOVERY_STRING = "ds";
        }

        /**
         * SISTR value constants
         */
        static final class VALUE
        {
            static final class FILTER
            {
                /**
                 * Filter kinds for choosing which toys match: by name prefix, by proximity, or any
                 * toy.
                 */
                static final String NAME_PREFIXES = "prefix";
                static final String PROXIMITY = "proximity";
                static final String ANYTHING = "anything";
            }
        }

        /**
         * SISTR type constants
         */
        static final class TYPE
        {
            /**
             * Single-letter type that leads a SISTR string; FirmwareUpdateControl builds its
             * messages with FIRMWARE.
             */
            static final char FIRMWARE = 'f';
            static final char BRIDGE = 'b';
        }

        /**
         * SISTR validation constants
         */
        static final String VALIDATION = "^[a-zA-Z]:.+([(]([^;=]+=[^;=]+;)*[)]){0,1}$";
    }

	static final class TOY
	{
		static final class STATE
		{
			/**
			 * FirmwareUpdateControl treats a toychangedstate message whose state argument is "0",
			 * the DISCONNECTED code, as the toy having disconnected.
			 */
			static final int DISCONNECTED=0;
			static final int CONNECTING=1;
			static final int CONNECTED=2;
			static final int FAILED_CONNECT=3;
            static final int DISCONNECTING=4;
            static final int MAIN_APP_CORRUPT=5;
		}
	}

    /**
     * A class holding the possible MRSP values
     */
    public static final class MRSP
    {
        /**
         * These fields are public and not final, so reassigning one changes what
         * getStatusDescription returns only if the table has not been built yet.
         */
        public static String SUCCESS = "API_SUCCESS";
        public static String BAD_DEVICE_ID = "API_ERROR_BAD_DEVICE_ID";
        public static String BAD_COMMAND_ID = "API_ERROR_BAD_COMMAND_ID";
        public static String NOT_YET_IMPLEMENTED = "API_ERROR_NOT_YET_IMPLEMENTED";
        public static String COMMAND_IS_RESTRICTED = "API_ERROR_COMMAND_IS_RESTRICTED";
        public static String BAD_DATA_LENGTH = "API_ERROR_BAD_DATA_LENGTH";
        public static String COMMAND_FAILED = "API_ERROR_COMMAND_FAILED";
        public static String BAD_PARAMETER_VALUE = "API_ERROR_BAD_PARAMETER_VALUE";
        public static String BUSY = "API_ERROR_BUSY";
        public static String BAD_TARGET_ID = "API_ERROR_BAD_TARGET_ID";
        public static String TARGET_UNAVAILABLE = "API_ERROR_TARGET_UNAVAILABLE";
        public static String UNKNOWN = "API_ERROR_UNKNOWN";

        /**
         * Filled on the first getStatusDescription call; index i holds the text for status code i.
         */
        private static String[] _mrsps;

        public static String getStatusDescription (byte status)
        {
            if (_mrsps == null)
            {
                // Codes 0 through 10 are known; UNKNOWN is kept out of the table.
                _mrsps = new String[11];
                _mrsps[0] = SUCCESS;
                _mrsps[1] = BAD_DEVICE_ID;
                _mrsps[2] = BAD_COMMAND_ID;
                _mrsps[3] = NOT_YET_IMPLEMENTED;
                _mrsps[4] = COMMAND_IS_RESTRICTED;
                _mrsps[5] = BAD_DATA_LENGTH;
                _mrsps[6] = COMMAND_FAILED;
                _mrsps[7] = BAD_PARAMETER_VALUE;
                _mrsps[8] = BUSY;
                _mrsps[9] = BAD_TARGET_ID;
                _mrsps[10] = TARGET_UNAVAILABLE;
            }

            // A byte ranges from -128 to 127, so both checks are needed: status 11 fails this one,
            // and a byte read as 0xFF is -1 and fails the next, each giving UNKNOWN.
            if (status > _mrsps.length - 1)
                return UNKNOWN;

            if (status < 0)
                return UNKNOWN;

            return _mrsps[status];
        }
    }

    private Constants()
    {
        // prevent instantiation
    }

    /**
     * Default values.
     */
    public static final class DEFAULT {
        /**
         * Public default that callers can use for the proximity threshold.
         */
        public static final int PROXIMITY_THRESHOLD = -50;
    }
}
