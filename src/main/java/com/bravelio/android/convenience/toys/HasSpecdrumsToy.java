/*
 * Bundles many capability interfaces into the one type a specdrums toy implementation must
 * satisfy: LED control, firmware update, stats, power and sleep notifications, system-info
 * queries, and color palette and tap commands. It also adds two enums that pair each processor and
 * each LED with a numeric code. Each enum keeps a static map from code to constant, filled once
 * when the enum class initializes, so a raw code received as an int can be turned back into a
 * constant with valueOf(int), and getIndex goes the other way.
 */
package com.bravelio.android.convenience.toys;

import com.bravelio.android.convenience.HasLed;
import com.bravelio.android.convenience.HasToy;
import com.bravelio.android.convenience.HasToyFirmwareUpdateControl;
import com.bravelio.android.convenience.HasToyLedControl;
import com.bravelio.android.convenience.HasToyMultiLedControl;
import com.bravelio.android.convenience.HasToyStatsControl;
import com.bravelio.android.convenience.commands.apiAndShell.HasPingCommand;
import com.bravelio.android.convenience.commands.io.HasColorTapNotifyCommand;
import com.bravelio.android.convenience.commands.io.HasEnableColorTapNotifyCommand;
import com.bravelio.android.convenience.commands.io.HasGetActiveColorPaletteCommand;
import com.bravelio.android.convenience.commands.io.HasGetColorIdentificationReportCommand;
import com.bravelio.android.convenience.commands.io.HasLoadColorPaletteCommand;
import com.bravelio.android.convenience.commands.io.HasSetActiveColorPaletteCommand;
import com.bravelio.android.convenience.commands.io.HasSetAllLedsWith8BitMaskCommand;
import com.bravelio.android.convenience.commands.power.HasBatteryVoltageStateChangeNotifyCommand;
import com.bravelio.android.convenience.commands.power.HasChargerStateChangedNotifyCommand;
import com.bravelio.android.convenience.commands.power.HasDidSleepNotifyCommand;
import com.bravelio.android.convenience.commands.power.HasEnableBatteryVoltageStateChangeNotifyCommand;
import com.bravelio.android.convenience.commands.power.HasEnableChargerStateChangedNotifyCommand;
import com.bravelio.android.convenience.commands.power.HasEnterDeepSleepCommand;
import com.bravelio.android.convenience.commands.power.HasGetBatteryVoltageInVoltsCommand;
import com.bravelio.android.convenience.commands.power.HasGetBatteryVoltageStateCommand;
import com.bravelio.android.convenience.commands.power.HasGetBatteryVoltageStateThresholdsCommand;
import com.bravelio.android.convenience.commands.power.HasGetChargerStateCommand;
import com.bravelio.android.convenience.commands.power.HasSleepCommand;
import com.bravelio.android.convenience.commands.power.HasWillSleepNotifyCommand;
import com.bravelio.android.convenience.commands.systemInfo.HasGetBoardRevisionCommand;
import com.bravelio.android.convenience.commands.systemInfo.HasGetBootloaderVersionCommand;
import com.bravelio.android.convenience.commands.systemInfo.HasGetMacAddressCommand;
import com.bravelio.android.convenience.commands.systemInfo.HasGetMainAppVersionCommand;
import com.bravelio.android.convenience.commands.systemInfo.HasGetSkuCommand;
import com.bravelio.android.convenience.commands.systemInfo.HasGetStatsIdCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * Interface to help implement a specdrums toy.
 */
public interface HasSpecdrumsToy extends HasToy, HasLed, HasToyMultiLedControl, HasToyLedControl, HasToyFirmwareUpdateControl,
        HasToyStatsControl, HasPingCommand, HasGetMainAppVersionCommand, HasGetBootloaderVersionCommand,
        HasGetBoardRevisionCommand, HasGetMacAddressCommand, HasGetStatsIdCommand, HasGetSkuCommand,
        HasEnterDeepSleepCommand, HasSleepCommand, HasGetBatteryVoltageStateCommand, HasWillSleepNotifyCommand,
        HasDidSleepNotifyCommand, HasEnableBatteryVoltageStateChangeNotifyCommand, HasBatteryVoltageStateChangeNotifyCommand,
        HasGetChargerStateCommand, HasEnableChargerStateChangedNotifyCommand, HasChargerStateChangedNotifyCommand,
        HasGetBatteryVoltageInVoltsCommand, HasGetBatteryVoltageStateThresholdsCommand, HasSetAllLedsWith8BitMaskCommand,
        HasEnableColorTapNotifyCommand, HasColorTapNotifyCommand, HasGetActiveColorPaletteCommand,
        HasSetActiveColorPaletteCommand, HasGetColorIdentificationReportCommand, HasLoadColorPaletteCommand {

    /**
     * Enumeration representing all of the processors on a specdrums.
     */
    enum Processors {
        /**
         * An unknown processor.
         */
        UNKNOWN(0x00),
        /**
         * The main processor.
         */
        PRIMARY(0x11);

        /**
         * Code carried by each constant and used as its key in map; getIndex and valueOf(int)
         * convert in opposite directions through it.
         */
        private final int index;

        private Processors(int index) {
            this.index = index;
        }
        public int getIndex() {
            return index;
        }
        /**
         * Reverse lookup by code: valueOf(0x11) returns PRIMARY, while a code with no constant,
         * such as 0x05, gets null from HashMap.get rather than an exception. This overloads, and
         * does not replace, the enum's built-in valueOf(String).
         */
        public static Processors valueOf(int num) {
            return map.get(num);
        }

        /**
         * Declared after the constants, so it is initialized once they exist and values() can be
         * walked. The anonymous HashMap subclass fills itself in its instance initializer. If two
         * constants ever shared a code, the later one in values() order would overwrite the
         * earlier in the map.
         */
        private static Map<Integer, Processors> map = new HashMap<Integer, Processors>() {
            {
                Processors[] processorList = Processors.values();
                for (Processors processor : processorList) {
                    put(processor.index, processor);
                }
            }
        };
    }

    /**
     * Enumeration for specdrums leds.
     */
    enum LEDs {
        /**
         * Red RGB led.
         */
        RED(0x00),
        /**
         * Green RGB led.
         */
        GREEN(0x01),
        /**
         * Blue RGB led.
         */
        BLUE(0x02),
        /**
         * White led.
         */
        WHITE(0x03);

        /**
         * RED through WHITE use codes 0 to 3, which happen to equal their ordinals, but lookups go
         * through this field and never through ordinal(), so codes can be changed without
         * reordering the constants.
         */
        private final int index;

        private LEDs(int index) {
            this.index = index;
        }
        public int getIndex() {
            return index;
        }
        /**
         * valueOf(3) gives WHITE; any code outside 0..3 returns null, so callers decoding device
         * data must handle a null result.
         */
        public static LEDs valueOf(int num) {
            return map.get(num);
        }

        /**
         * Filled the same way as the processor map, from values() once the constants are built,
         * keyed by each LED's code.
         */
        private static Map<Integer, LEDs> map = new HashMap<Integer, LEDs>() {
            {
                LEDs[] leds = LEDs.values();
                for (LEDs led : leds) {
                    put(led.index, led);
                }
            }
        };
    }
}
