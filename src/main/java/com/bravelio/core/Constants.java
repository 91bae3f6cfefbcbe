/*
 * Groups the fixed strings and integers used across the core package. These cover notification
 * names, mode names, toy type and connection-state codes, and the type letters, names and argument
 * keys that make up Sistr command strings. There are also response and async message codes with
 * their argument keys, and sensor type codes with name lookups and bitmasks. Nested classes only
 * namespace the values. Members without public are package-private, so only code in
 * com.bravelio.core can reference them; the public ones are what other packages may use.
 */
package com.bravelio.core;

import android.util.SparseArray;

import java.util.HashMap;

public final class Constants {
    /**
     * Private constructor blocks instantiation; everything here is reached statically.
     */
    private Constants() { };
    public static final class NOTIFICATION {
        /**
         * Only the async notification name is public; the response one is visible inside this
         * package alone.
         */
        public static final String TOY_DID_RECEIVE_ASYNC = "toydidreceiveasyncnotification";
        static final String TOY_DID_RECEIVE_RESPONSE = "toydidreceiveresponsenotification";
    }

    public static class FORCEBAND {
        /**
         * Mode names as lowercase strings, compared by value; several are package-private, so
         * outside code can only name IDLE, FORCE_DRIVING, FORCE_AWARENESS and COMBAT_TRAINING.
         */
        public static class MODE {
            public static final String IDLE = "idle";
            public static final String FORCE_DRIVING = "forcedriving";
            static final String PUPPETEERING = "puppeteering";
            public static final String FORCE_AWARENESS = "forceawareness";
            public static final String COMBAT_TRAINING = "combattraining";
            static final String FACTORY_TEST = "factorytest";
            static final String LIFE_TEST = "lifetest";
            static final String MOCK_SLEEP = "mocksleep";
            static final String AIMING = "aiming";
            static final String YAW_FOLLOWING = "yawfollowing";
            static final String INITIALIZING = "initializing";
        }
    }

    public static final class DEFAULT {
        /**
         * Public default of -50 for the proximity threshold, readable from any package.
         */
        public static final int PROXIMITY_THRESHOLD = -50;
    }

    static final class TOY {
        static final class TYPE {
            /**
             * Toy type codes are plain ints starting at 0 for UNKNOWN, so any int compiles where a
             * type is expected and range checks are up to the caller.
             */
            static final int UNKNOWN = 0;
            static final int BB8 = 1;
            static final int FORCE_BAND = 2;
            static final int LMQ = 3;
        }
        static final class STATE {
            /**
             * Connection state codes 0 to 5, also plain ints with no enum to restrict them.
             */
            static final int DISCONNECTED = 0;
            static final int CONNECTING = 1;
            static final int CONNECTED = 2;
            static final int FAILED_CONNECT = 3;
            static final int DISCONNECTING = 4;
            static final int MAIN_APP_CORRUPT = 5;
        }
    }

    static final class SISTR {
        /**
         * Pattern for a Sistr string: one ASCII letter, a colon, at least one more character, then
         * optionally a single parenthesized group of key=value; pairs where neither key nor value
         * contains ';' or '='. For example "c:sleep(mode=1;)" and the bare "c:ping" both match,
         * and so does "c:ping()" with an empty group.
         */
        static final String VALIDATION = "^[a-zA-Z]:.+([(]([^;=]+=[^;=]+;)*[)]){0,1}$";

        static final class TYPE {
            /**
             * The single character placed before ':' in a Sistr string; Sistr treats '\0' as no
             * type, so none of these may be '\0'.
             */
            static final char ASYNC = 'a';
            static final char COMMAND = 'c';
            static final char RESPONSE = 'r';
            static final char BRIDGE = 'b';
            static final char SHELL = 's';
            static final char FIRMWARE = 'f';
        }

        static final class NAME {
            /**
             * Names placed between ':' and '(' in a Sistr string; for example COMMAND with SLEEP
             * and no arguments builds "c:sleep()".
             */
            static final String PUMP = "messagepump";
            static final String START = "start";
            static final String STOP = "stop";
            static final String DESTROY = "destroy";
            static final String RESET = "reset";
            static final String CANCEL = "cancel";
            static final String LOOK_FOR_TOYS = "lookfortoys";
            static final String STOP_LOOKING_FOR_TOYS = "stoplookfortoys";
            static final String LOOK_FOR_CLASSIC_TOYS = "btscanstart";
            static final String STOP_LOOKING_FOR_CLASSIC_TOYS = "btscanstop";
            static final String CLASSIC_TOY_FOUND = "btscanfound";
            static final String CONNECT = "connecttoyds";
            static final String GET_IDENTIFIER_FROM_DISCOVERY_STRING = "getidds";
            static final String GET_NAME_FROM_DISCOVERY_STRING = "getnameds";
            static final String GET_TYPE_FROM_DISCOVERY_STRING = "gettypeds";
            static final String GET_RSSI_FROM_DISCOVERY_STRING = "getrssids";
            static final String SLEEP = "sleep";
            static final String SENSOR = "sensor";
            static final String CREATE = "create";
            static final String INTERRUPT = "interrupt";
            static final String RAW = "raw";
            static final String RAW_MOTOR = "rawmotor";
            static final String DISCONNECT = "disconnecttoy";
            static final String TOY_FOUND = "toyfound";
            static final String TOY_CHANGED_STATE = "toychangedstate";
            static final String TOY_COMMANDS = "toycommands";
            static final String ANIMATE_EYES = "animateeyes";
            static final String ANIMATE_MOUTH = "animatemouth";
            static final String ANIMATION_SUSPENSION = "animatesuspension";
            static final String GET_USER_PROFILE = "getuserprofile";
            static final String SET_USER_PROFILE = "setuserprofile";
            static final String EXECUTE_ANIMATION_PROFILE = "execanimationprofile";
            static final String FIRMWARE_PROGRESS = "firmwareprogress";
            static final String FIRMWARE_STATE = "firmwarestate";
            static final String FIRMWARE_STATUS = "firmwarestatus";
            static final String FIRMWARE_GET_VERSION = "fwgetversmainapp";
            static final String FIRMWARE_UPDATE = "firmwareupdate";
            static final String SET_FILTER = "settoyfilter";
            static final String GET_MAX_SPEED = "getmaxspeed";
            static final String SET_MAX_SPEED = "setmaxspeed";
            static final String SET_PLAY_MODE = "setplaymode";
            static final String SYSTEM_MODE_CHANGED = "systemmodechanged";
            static final String ENABLE_SYSTEM_MODE_CHANGED_NOTIFICATION = "enableplaymodeupdatenotification";
            static final String ENABLE_GESTURE_EVENT_NOTIFICATION = "enablegestureeventnotification";
            static final String USER_INPUT_GESTURE_EVENT = "userinputgestureevent";
            static final String PEER_CONNECTION_EVENT = "peerconnectionevent";
            static final String ENABLE_PEER_CONNECTION_EVENT_NOTIFICATION = "enablepeerconnectioneventnotification";
            static final String SET_COMMAND_QUEUE = "setapicommandqueue";
            static final String SET_LOGS = "setlogs";
            static final String SET_ACKERMAN_STEERING_PARAMETERS = "setackermannsteeringparameters";
        }

        static final class ARGUMENT {
            /**
             * Keys written inside the parentheses as key=value. NAME and FILTER_NAME are both
             * "name", so setting both on one Sistr stores only one entry, the later put winning.
             */
            static final String DISABLE = "disable";
            static final String ENABLE = "enable";
            static final String DISCOVERY_STRING = "ds";
            static final String NAME = "name";
            static final String FILE_PATH = "filepath";
            static final String TYPE = "type";
            static final String FILTER_NAME = "name";
            static final String FILTER_PREFIXES = "prefixes";
            static final String FILTER_THRESHOLD = "threshold";
            static final String SENSOR_COUNT = "count";
            static final String SENSOR_INTERVAL = "interval";
            static final String MODE = "mode";
            static final String SPEED = "speed";
            static final String VALUE = "value";
            static final String STATE = "state";
            static final String SENSOR_REQUEST = "req";
            static final String MAC_ADDRESS = "mac";
            static final String ID = "id";
        }

        static final class VALUE {
            static final class FILTER {
                /**
                 * Values paired with a filter argument key.
                 */
                static final String PROXIMITY = "proximity";
                static final String NAME_PREFIXES = "prefix";
                static final String ANYTHING = "anything";
            }
        }

    }

    public static final class MESSAGE {
        static final class RESPONSE {
            /**
             * Response codes 0 to 7; ASYNC reuses 0 to 3 for different meanings, so a code alone
             * does not tell a response from an async message.
             */
            static final int SET_PLAY_MODE = 0;
            static final int SENSOR = 1;
            static final int SYSTEM_MODE_CHANGED = 2;
            static final int PEER_CONNECTION_EVENT = 3;
            static final int USER_INPUT_GESTURE_EVENT = 4;
            static final int ENABLE_SYSTEM_MODE_CHANGED_NOTIFICATION = 5;
            static final int ENABLE_GESTURE_EVENT_NOTIFICATION = 6;
            static final int ENABLE_PEER_CONNECTION_EVENT_NOTIFICATION = 7;
        }
        public static final class ASYNC {
            /**
             * Only SENSOR is package-private; the other async codes are public for listeners
             * outside the package.
             */
            static final int SENSOR = 0;
            public static final int SYSTEM_MODE_UPDATE = 1;
            public static final int GESTURE_EVENT = 2;
            public static final int PEER_CONNECTION_EVENT = 3;

            public static final class ARGUMENT {
                public static final class SYSTEM_MODE_UPDATE {
                    /**
                     * Keys for the two modes of an update; PEER_CONNECTION_EVENT uses the same
                     * "previous" and "new" strings for its states, so they are told apart only by
                     * which event carries them.
                     */
                    public static final String PREVIOUS_MODE = "previous";
                    public static final String NEW_MODE = "new";
                }

                public static final class PEER_CONNECTION_EVENT {
                    public static final String PREVIOUS_STATE = "previous";
                    public static final String NEW_STATE = "new";
                    public static final String PEER_NAME = "peername";
                }

                public static final class GESTURE_EVENT {
                    public static final String TYPE = "type";
                }
            }
        }
    }

    public static final class SENSOR {
        /**
         * Package-private sensor defaults; a count of 0 and a round of 2.
         */
        static final int DEFAULT_COUNT = 0;
        static final int DEFALT_ROUND = 2;
        static final int DEFAULT_UPDATE_INTERVAL = 250;
        /**
         * SparseArray maps each sensor type code to its short name, filled by the double-brace
         * initializer; SparseArray.get returns null for a code with no entry, such as TYPE.NONE.
         */
        static final SparseArray<String> NAMES_BY_TYPE = new SparseArray<String>() {{
            put(TYPE.GESTURE_ACCELERATION, "gestAccel");
            put(TYPE.GESTURE_GYRO, "gestGyro");
            put(TYPE.QUATERNION, "orientQuat");
            put(TYPE.BASIC_IMU, "basicIMU");
            put(TYPE.IMU_EULER, "imuEuler");
            put(TYPE.ACCELEROMETER, "accel");
            put(TYPE.GYRO, "gyro");
            put(TYPE.ACCELEROMETER_MAGNITUDE, "accelMag");
            put(TYPE.PALM_DRIVE_YAW, "rollYaw");
            put(TYPE.PALM_DRIVE_SPEED, "rollSpeed");
        }};
        /**
         * Built by reading NAMES_BY_TYPE, so it depends on static fields initializing in textual
         * order: moving this above NAMES_BY_TYPE would read a null array and fail with
         * NullPointerException while the class loads. TYPE values are compile-time constants, so
         * they are usable here although TYPE is declared below.
         */
        static final HashMap<String, Integer> TYPES_BY_NAME = new HashMap<String, Integer>() {{
            put(NAMES_BY_TYPE.get(TYPE.GESTURE_ACCELERATION), TYPE.GESTURE_ACCELERATION);
            put(NAMES_BY_TYPE.get(TYPE.GESTURE_GYRO), TYPE.GESTURE_GYRO);
            put(NAMES_BY_TYPE.get(TYPE.QUATERNION), TYPE.QUATERNION);
            put(NAMES_BY_TYPE.get(TYPE.BASIC_IMU), TYPE.BASIC_IMU);
            put(NAMES_BY_TYPE.get(TYPE.IMU_EULER), TYPE.IMU_EULER);
            put(NAMES_BY_TYPE.get(TYPE.ACCELEROMETER), TYPE.ACCELEROMETER);
            put(NAMES_BY_TYPE.get(TYPE.GYRO), TYPE.GYRO);
            put(NAMES_BY_TYPE.get(TYPE.ACCELEROMETER_MAGNITUDE), TYPE.ACCELEROMETER_MAGNITUDE);
            put(NAMES_BY_TYPE.get(TYPE.PALM_DRIVE_YAW), TYPE.PALM_DRIVE_YAW);
            put(NAMES_BY_TYPE.get(TYPE.PALM_DRIVE_SPEED), TYPE.PALM_DRIVE_SPEED);
        }};

        public static final class TYPE {
            /**
             * NONE has no entry in either lookup or in CONTROL_MASK beyond the zero mask, so name
             * lookups for it yield null.
             */
            public static final int NONE = 0;
            public static final int GESTURE_ACCELERATION = 1;
            public static final int GESTURE_GYRO = 2;
            public static final int QUATERNION = 3;
            public static final int BASIC_IMU = 4;
            public static final int IMU_EULER = 5;
            public static final int ACCELEROMETER = 6;
            public static final int GYRO = 7;
            public static final int ACCELEROMETER_MAGNITUDE = 8;
            public static final int PALM_DRIVE_YAW = 9;
            public static final int PALM_DRIVE_SPEED = 10;
        }

        static final class CONTROL_MASK {
            /**
             * Each mask is 1 shifted left by the type code minus one: IMU_EULER is type 5, giving
             * 1 << 4 = 0x10, and PALM_DRIVE_SPEED is type 10, giving 1 << 9 = 0x200. The bits are
             * distinct, so ACCELEROMETER | GYRO makes 0x60 and each type can be tested
             * independently.
             */
            static final int NONE = 0x00000000;
            static final int GESTURE_ACCELERATION = 0x00000001;
            static final int GESTURE_GYRO = 0x00000002;
            static final int QUATERNION = 0x00000004;
            static final int BASIC_IMU = 0x00000008;
            static final int IMU_EULER = 0x00000010;
            static final int ACCELEROMETER = 0x00000020;
            static final int GYRO = 0x00000040;
            static final int ACCELEROMETER_MAGNITUDE = 0x00000080;
            static final int PALM_DRIVE_YAW = 0x00000100;
            static final int PALM_DRIVE_SPEED = 0x00000200;
        }
    }
}
