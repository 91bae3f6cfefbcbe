/*
 * Turns one Specdrums toy's calls into work for per-command helper objects. The constructor hands
 * the native handle and discovery info to Toy, then builds one command object per supported
 * command and three control objects, each given this toy. Every public method after the
 * constructor, except getLedValues and the four control getters, forwards to exactly one of those
 * objects with its arguments unchanged. The toy keeps no listener lists, queues or flags of its
 * own, so listener registrations and request handling live in the command objects. The only state
 * here is the final fields, all set once in the constructor and never reassigned.
 */
package com.bravelio.android.convenience.toys;

import com.bravelio.android.convenience.DiscoveryInfo;
import com.bravelio.android.convenience.FirmwareUpdateControl;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.controls.HasFirmwareUpdateControl;
import com.bravelio.android.convenience.controls.HasLedControl;
import com.bravelio.android.convenience.controls.HasMultiLedControl;
import com.bravelio.android.convenience.controls.HasStatsControl;
import com.bravelio.android.convenience.controls.v2.LedControl;
import com.bravelio.android.convenience.controls.v2.StatsControl;
import com.bravelio.android.convenience.commands.apiAndShell.PingCommand;
import com.bravelio.android.convenience.commands.io.ColorTapNotifyCommand;
import com.bravelio.android.convenience.commands.io.EnableColorTapNotifyCommand;
import com.bravelio.android.convenience.commands.io.GetActiveColorPaletteCommand;
import com.bravelio.android.convenience.commands.io.GetColorIdentificationReportCommand;
import com.bravelio.android.convenience.commands.io.IoEnums;
import com.bravelio.android.convenience.commands.io.LoadColorPaletteCommand;
import com.bravelio.android.convenience.commands.io.SetActiveColorPaletteCommand;
import com.bravelio.android.convenience.commands.io.SetAllLedsWith8BitMaskCommand;
import com.bravelio.android.convenience.commands.power.BatteryVoltageStateChangeNotifyCommand;
import com.bravelio.android.convenience.commands.power.ChargerStateChangedNotifyCommand;
import com.bravelio.android.convenience.commands.power.DidSleepNotifyCommand;
import com.bravelio.android.convenience.commands.power.EnableBatteryVoltageStateChangeNotifyCommand;
import com.bravelio.android.convenience.commands.power.EnableChargerStateChangedNotifyCommand;
import com.bravelio.android.convenience.commands.power.EnterDeepSleepCommand;
import com.bravelio.android.convenience.commands.power.GetBatteryVoltageInVoltsCommand;
import com.bravelio.android.convenience.commands.power.GetBatteryVoltageStateCommand;
import com.bravelio.android.convenience.commands.power.GetBatteryVoltageStateThresholdsCommand;
import com.bravelio.android.convenience.commands.power.GetChargerStateCommand;
import com.bravelio.android.convenience.commands.power.PowerEnums;
import com.bravelio.android.convenience.commands.power.SleepCommand;
import com.bravelio.android.convenience.commands.power.WillSleepNotifyCommand;
import com.bravelio.android.convenience.commands.systemInfo.GetBoardRevisionCommand;
import com.bravelio.android.convenience.commands.systemInfo.GetBootloaderVersionCommand;
import com.bravelio.android.convenience.commands.systemInfo.GetMacAddressCommand;
import com.bravelio.android.convenience.commands.systemInfo.GetMainAppVersionCommand;
import com.bravelio.android.convenience.commands.systemInfo.GetSkuCommand;
import com.bravelio.android.convenience.commands.systemInfo.GetStatsIdCommand;
import com.bravelio.android.convenience.listeners.apiAndShell.HasPingResponseListener;
import com.bravelio.android.convenience.listeners.io.HasColorTapNotifyListener;
import com.bravelio.android.convenience.listeners.io.HasEnableColorTapNotifyResponseListener;
import com.bravelio.android.convenience.listeners.io.HasGetActiveColorPaletteResponseListener;
import com.bravelio.android.convenience.listeners.io.HasGetColorIdentificationReportResponseListener;
import com.bravelio.android.convenience.listeners.io.HasLoadColorPaletteResponseListener;
import com.bravelio.android.convenience.listeners.io.HasSetActiveColorPaletteResponseListener;
import com.bravelio.android.convenience.listeners.io.HasSetAllLedsWith8BitMaskResponseListener;
import com.bravelio.android.convenience.listeners.power.HasBatteryVoltageStateChangeNotifyListener;
import com.bravelio.android.convenience.listeners.power.HasChargerStateChangedNotifyListener;
import com.bravelio.android.convenience.listeners.power.HasDidSleepNotifyListener;
import com.bravelio.android.convenience.listeners.power.HasEnableBatteryVoltageStateChangeNotifyResponseListener;
import com.bravelio.android.convenience.listeners.power.HasEnableChargerStateChangedNotifyResponseListener;
import com.bravelio.android.convenience.listeners.power.HasEnterDeepSleepResponseListener;
import com.bravelio.android.convenience.listeners.power.HasGetBatteryVoltageInVoltsResponseListener;
import com.bravelio.android.convenience.listeners.power.HasGetBatteryVoltageStateResponseListener;
import com.bravelio.android.convenience.listeners.power.HasGetBatteryVoltageStateThresholdsResponseListener;
import com.bravelio.android.convenience.listeners.power.HasGetChargerStateResponseListener;
import com.bravelio.android.convenience.listeners.power.HasSleepResponseListener;
import com.bravelio.android.convenience.listeners.power.HasWillSleepNotifyListener;
import com.bravelio.android.convenience.listeners.systemInfo.HasGetBoardRevisionResponseListener;
import com.bravelio.android.convenience.listeners.systemInfo.HasGetBootloaderVersionResponseListener;
import com.bravelio.android.convenience.listeners.systemInfo.HasGetMacAddressResponseListener;
import com.bravelio.android.convenience.listeners.systemInfo.HasGetMainAppVersionResponseListener;
import com.bravelio.android.convenience.listeners.systemInfo.HasGetSkuResponseListener;
import com.bravelio.android.convenience.listeners.systemInfo.HasGetStatsIdResponseListener;

/**
 * A Specdrums ring: the commands of HasSpecdrumsToy, each served by its command class,
 * and its controls, each created once.
 */
public class SpecdrumsToy extends Toy implements HasSpecdrumsToy {
    /**
     * One final field per command. Because each is final, a new command needs both a field here
     * and an assignment in the constructor, or the class will not compile.
     */
    private final PingCommand _pingCommand;
    private final ColorTapNotifyCommand _colorTapNotifyCommand;
    private final EnableColorTapNotifyCommand _enableColorTapNotifyCommand;
    private final GetActiveColorPaletteCommand _getActiveColorPaletteCommand;
    private final GetColorIdentificationReportCommand _getColorIdentificationReportCommand;
    private final LoadColorPaletteCommand _loadColorPaletteCommand;
    private final SetActiveColorPaletteCommand _setActiveColorPaletteCommand;
    private final SetAllLedsWith8BitMaskCommand _setAllLedsWith8BitMaskCommand;
    /**
     * These fields and the ones below follow the groups of the imports: io commands above, then
     * power, then system info.
     */
    private final BatteryVoltageStateChangeNotifyCommand _batteryVoltageStateChangeNotifyCommand;
    private final ChargerStateChangedNotifyCommand _chargerStateChangedNotifyCommand;
    private final DidSleepNotifyCommand _didSleepNotifyCommand;
    private final EnableBatteryVoltageStateChangeNotifyCommand _enableBatteryVoltageStateChangeNotifyCommand;
    private final EnableChargerStateChangedNotifyCommand _enableChargerStateChangedNotifyCommand;
    private final EnterDeepSleepCommand _enterDeepSleepCommand;
    private final GetBatteryVoltageInVoltsCommand _getBatteryVoltageInVoltsCommand;
    private final GetBatteryVoltageStateCommand _getBatteryVoltageStateCommand;
    private final GetBatteryVoltageStateThresholdsCommand _getBatteryVoltageStateThresholdsCommand;
    private final GetChargerStateCommand _getChargerStateCommand;
    private final SleepCommand _sleepCommand;
    private final WillSleepNotifyCommand _willSleepNotifyCommand;
    private final GetBoardRevisionCommand _getBoardRevisionCommand;
    private final GetBootloaderVersionCommand _getBootloaderVersionCommand;
    private final GetMacAddressCommand _getMacAddressCommand;
    private final GetMainAppVersionCommand _getMainAppVersionCommand;
    private final GetSkuCommand _getSkuCommand;
    private final GetStatsIdCommand _getStatsIdCommand;
    /**
     * Controls are kept apart from the commands: the getters hand them out as interfaces, so
     * callers work with HasLedControl, HasStatsControl and HasFirmwareUpdateControl rather than
     * these concrete types.
     */
    private final LedControl _ledControl;
    private final StatsControl _statsControl;
    private final FirmwareUpdateControl _firmwareUpdateControl;

    /**
     * The native handle and discovery info go only to Toy; the helpers receive the toy itself and
     * none of the constructor's arguments.
     */
    public SpecdrumsToy(long nativeObject, DiscoveryInfo info) {
        super(nativeObject, info);
        // The language runs super first, so Toy's constructor has finished before any helper below
        // is given this toy.
        _pingCommand = new PingCommand(this);
        _colorTapNotifyCommand = new ColorTapNotifyCommand(this);
        _enableColorTapNotifyCommand = new EnableColorTapNotifyCommand(this);
        _getActiveColorPaletteCommand = new GetActiveColorPaletteCommand(this);
        _getColorIdentificationReportCommand = new GetColorIdentificationReportCommand(this);
        _loadColorPaletteCommand = new LoadColorPaletteCommand(this);
        _setActiveColorPaletteCommand = new SetActiveColorPaletteCommand(this);
        _setAllLedsWith8BitMaskCommand = new SetAllLedsWith8BitMaskCommand(this);
        _batteryVoltageStateChangeNotifyCommand = new BatteryVoltageStateChangeNotifyCommand(this);
        _chargerStateChangedNotifyCommand = new ChargerStateChangedNotifyCommand(this);
        _didSleepNotifyCommand = new DidSleepNotifyCommand(this);
        _enableBatteryVoltageStateChangeNotifyCommand = new EnableBatteryVoltageStateChangeNotifyCommand(this);
        _enableChargerStateChangedNotifyCommand = new EnableChargerStateChangedNotifyCommand(this);
        _enterDeepSleepCommand = new EnterDeepSleepCommand(this);
        _getBatteryVoltageInVoltsCommand = new GetBatteryVoltageInVoltsCommand(this);
        _getBatteryVoltageStateCommand = new GetBatteryVoltageStateCommand(this);
        _getBatteryVoltageStateThresholdsCommand = new GetBatteryVoltageStateThresholdsCommand(this);
        _getChargerStateCommand = new GetChargerStateCommand(this);
        _sleepCommand = new SleepCommand(this);
        _willSleepNotifyCommand = new WillSleepNotifyCommand(this);
        _getBoardRevisionCommand = new GetBoardRevisionCommand(this);
        _getBootloaderVersionCommand = new GetBootloaderVersionCommand(this);
        _getMacAddressCommand = new GetMacAddressCommand(this);
        _getMainAppVersionCommand = new GetMainAppVersionCommand(this);
        _getSkuCommand = new GetSkuCommand(this);
        _getStatsIdCommand = new GetStatsIdCommand(this);
        // A single LedControl serves both the single-LED and the multi-LED interfaces, as the two
        // getters below show.
        _ledControl = new LedControl(this);
        _statsControl = new StatsControl(this);
        // FirmwareUpdateControl comes from the base convenience package, while the LED and stats
        // controls come from the v2 controls package.
        _firmwareUpdateControl = new FirmwareUpdateControl(this);
    }

    @Override
    public int[] getLedValues() {
        // The result follows the declaration order of the LEDs constants, and its length equals
        // their count.
        LEDs[] leds = LEDs.values();
        int[] values = new int[leds.length];
        for (int i = 0; i < leds.length; i++) {
            // Each slot holds a constant's index, not its ordinal. For example, with two constants
            // declared with indices 3 and 1, the result is [3, 1]. A new array is built on every
            // call, so a caller may change it without affecting later calls.
            values[i] = leds[i].getIndex();
        }
        return values;
    }

    /**
     * The getters only return objects built in the constructor, so repeated calls yield the same
     * instance.
     */
    @Override
    public HasLedControl getLedControl() {
        return _ledControl;
    }

    /**
     * Returns the very object from getLedControl. A change made through one interface is visible
     * through the other, because only one object exists.
     */
    @Override
    public HasMultiLedControl getMultiLedControl() {
        return _ledControl;
    }

    /**
     * Both stats reporting and getStatsId exist on this toy, but they use different objects:
     * _statsControl here and _getStatsIdCommand further down.
     */
    @Override
    public HasStatsControl getStatsControl() {
        return _statsControl;
    }

    /**
     * The firmware control is created with this toy, the same as the others. Nothing here starts
     * or checks an update; the control alone handles that.
     */
    @Override
    public HasFirmwareUpdateControl getFirmwareUpdateControl() {
        return _firmwareUpdateControl;
    }

    /**
     * Listener add and remove calls pass straight to the command object. Whether a duplicate or
     * null listener is accepted depends on that object, since nothing is filtered here.
     */
    @Override
    public void addPingResponseListener(HasPingResponseListener listener) {
        _pingCommand.addPingResponseListener(listener);
    }

    @Override
    public void removePingResponseListener(HasPingResponseListener listener) {
        _pingCommand.removePingResponseListener(listener);
    }

    /**
     * The caller's array goes to the command as is; nothing here copies or checks its length.
     */
    @Override
    public void ping(short[] data) {
        _pingCommand.ping(data);
    }

    /**
     * Color taps arrive through this notify command, while turning them on goes through a separate
     * object, _enableColorTapNotifyCommand. Listeners for the taps and for the enable response are
     * therefore registered separately.
     */
    @Override
    public void addColorTapNotifyListener(HasColorTapNotifyListener listener) {
        _colorTapNotifyCommand.addColorTapNotifyListener(listener);
    }

    @Override
    public void removeColorTapNotifyListener(HasColorTapNotifyListener listener) {
        _colorTapNotifyCommand.removeColorTapNotifyListener(listener);
    }

    /**
     * This listener hears the response to the enable request, not the taps themselves.
     */
    @Override
    public void addEnableColorTapNotifyResponseListener(HasEnableColorTapNotifyResponseListener listener) {
        _enableColorTapNotifyCommand.addEnableColorTapNotifyResponseListener(listener);
    }

    @Override
    public void removeEnableColorTapNotifyResponseListener(HasEnableColorTapNotifyResponseListener listener) {
        _enableColorTapNotifyCommand.removeEnableColorTapNotifyResponseListener(listener);
    }

    /**
     * The flag is passed unchanged; the same method serves both turning notifications on and
     * turning them off.
     */
    @Override
    public void enableColorTapNotify(boolean enable) {
        _enableColorTapNotifyCommand.enableColorTapNotify(enable);
    }

    @Override
    public void addGetActiveColorPaletteResponseListener(HasGetActiveColorPaletteResponseListener listener) {
        _getActiveColorPaletteCommand.addGetActiveColorPaletteResponseListener(listener);
    }

    @Override
    public void removeGetActiveColorPaletteResponseListener(HasGetActiveColorPaletteResponseListener listener) {
        _getActiveColorPaletteCommand.removeGetActiveColorPaletteResponseListener(listener);
    }

    @Override
    public void getActiveColorPalette() {
        _getActiveColorPaletteCommand.getActiveColorPalette();
    }

    @Override
    public void addGetColorIdentificationReportResponseListener(HasGetColorIdentificationReportResponseListener listener) {
        _getColorIdentificationReportCommand.addGetColorIdentificationReportResponseListener(listener);
    }

    @Override
    public void removeGetColorIdentificationReportResponseListener(HasGetColorIdentificationReportResponseListener listener) {
        _getColorIdentificationReportCommand.removeGetColorIdentificationReportResponseListener(listener);
    }

    /**
     * The four values are forwarded in the same order with no range checks here, so any bound on
     * them belongs to the command object.
     */
    @Override
    public void getColorIdentificationReport(short colorMask, short rfid, short minConf, short classRouting) {
        _getColorIdentificationReportCommand.getColorIdentificationReport(colorMask, rfid, minConf, classRouting);
    }

    @Override
    public void addLoadColorPaletteResponseListener(HasLoadColorPaletteResponseListener listener) {
        _loadColorPaletteCommand.addLoadColorPaletteResponseListener(listener);
    }

    @Override
    public void removeLoadColorPaletteResponseListener(HasLoadColorPaletteResponseListener listener) {
        _loadColorPaletteCommand.removeLoadColorPaletteResponseListener(listener);
    }

    /**
     * The enum selector is forwarded without a null check.
     */
    @Override
    public void loadColorPalette(IoEnums.SpecdrumsColorPaletteIndicies selector) {
        _loadColorPaletteCommand.loadColorPalette(selector);
    }

    @Override
    public void addSetActiveColorPaletteResponseListener(HasSetActiveColorPaletteResponseListener listener) {
        _setActiveColorPaletteCommand.addSetActiveColorPaletteResponseListener(listener);
    }

    @Override
    public void removeSetActiveColorPaletteResponseListener(HasSetActiveColorPaletteResponseListener listener) {
        _setActiveColorPaletteCommand.removeSetActiveColorPaletteResponseListener(listener);
    }

    /**
     * The palette array is forwarded without any length or value check here.
     */
    @Override
    public void setActiveColorPalette(short[] d12ByteColorPalette) {
        _setActiveColorPaletteCommand.setActiveColorPalette(d12ByteColorPalette);
    }

    @Override
    public void addSetAllLedsWith8BitMaskResponseListener(HasSetAllLedsWith8BitMaskResponseListener listener) {
        _setAllLedsWith8BitMaskCommand.addSetAllLedsWith8BitMaskResponseListener(listener);
    }

    @Override
    public void removeSetAllLedsWith8BitMaskResponseListener(HasSetAllLedsWith8BitMaskResponseListener listener) {
        _setAllLedsWith8BitMaskCommand.removeSetAllLedsWith8BitMaskResponseListener(listener);
    }

    /**
     * The mask and the brightness array are forwarded together. Nothing here checks that the
     * array's length matches the bits set in the mask.
     */
    @Override
    public void setAllLedsWith8BitMask(short ledGroupCodesBitmask, short[] ledBrightnessValues) {
        _setAllLedsWith8BitMaskCommand.setAllLedsWith8BitMask(ledGroupCodesBitmask, ledBrightnessValues);
    }

    /**
     * Battery voltage state changes have only add and remove methods here; the request that turns
     * them on is enableBatteryVoltageStateChangeNotify, served by a different object.
     */
    @Override
    public void addBatteryVoltageStateChangeNotifyListener(HasBatteryVoltageStateChangeNotifyListener listener) {
        _batteryVoltageStateChangeNotifyCommand.addBatteryVoltageStateChangeNotifyListener(listener);
    }

    @Override
    public void removeBatteryVoltageStateChangeNotifyListener(HasBatteryVoltageStateChangeNotifyListener listener) {
        _batteryVoltageStateChangeNotifyCommand.removeBatteryVoltageStateChangeNotifyListener(listener);
    }

    @Override
    public void addChargerStateChangedNotifyListener(HasChargerStateChangedNotifyListener listener) {
        _chargerStateChangedNotifyCommand.addChargerStateChangedNotifyListener(listener);
    }

    @Override
    public void removeChargerStateChangedNotifyListener(HasChargerStateChangedNotifyListener listener) {
        _chargerStateChangedNotifyCommand.removeChargerStateChangedNotifyListener(listener);
    }

    @Override
    public void addDidSleepNotifyListener(HasDidSleepNotifyListener listener) {
        _didSleepNotifyCommand.addDidSleepNotifyListener(listener);
    }

    @Override
    public void removeDidSleepNotifyListener(HasDidSleepNotifyListener listener) {
        _didSleepNotifyCommand.removeDidSleepNotifyListener(listener);
    }

    /**
     * The enable methods for battery and charger notifications take a parameter named state
     * instead of enable, but they forward it the same way as enableColorTapNotify.
     */
    @Override
    public void addEnableBatteryVoltageStateChangeNotifyResponseListener(HasEnableBatteryVoltageStateChangeNotifyResponseListener listener) {
        _enableBatteryVoltageStateChangeNotifyCommand.addEnableBatteryVoltageStateChangeNotifyResponseListener(listener);
    }

    /**
     * Sits between its add and remove listener methods, unlike the other groups. The order of
     * methods has no effect on behavior.
     */
    @Override
    public void enableBatteryVoltageStateChangeNotify(boolean state) {
        _enableBatteryVoltageStateChangeNotifyCommand.enableBatteryVoltageStateChangeNotify(state);
    }

    @Override
    public void removeEnableBatteryVoltageStateChangeNotifyResponseListener(HasEnableBatteryVoltageStateChangeNotifyResponseListener listener) {
        _enableBatteryVoltageStateChangeNotifyCommand.removeEnableBatteryVoltageStateChangeNotifyResponseListener(listener);
    }

    @Override
    public void addEnableChargerStateChangedNotifyResponseListener(HasEnableChargerStateChangedNotifyResponseListener listener) {
        _enableChargerStateChangedNotifyCommand.addEnableChargerStateChangedNotifyResponseListener(listener);
    }

    @Override
    public void enableChargerStateChangedNotify(boolean state) {
        _enableChargerStateChangedNotifyCommand.enableChargerStateChangedNotify(state);
    }

    @Override
    public void removeEnableChargerStateChangedNotifyResponseListener(HasEnableChargerStateChangedNotifyResponseListener listener) {
        _enableChargerStateChangedNotifyCommand.removeEnableChargerStateChangedNotifyResponseListener(listener);
    }

    /**
     * Deep sleep, plain sleep and the two sleep notifications use four separate command objects. A
     * caller waiting for sleep events adds listeners to the notify objects, not to the sleep
     * commands.
     */
    @Override
    public void addEnterDeepSleepResponseListener(HasEnterDeepSleepResponseListener listener) {
        _enterDeepSleepCommand.addEnterDeepSleepResponseListener(listener);
    }

    @Override
    public void removeEnterDeepSleepResponseListener(HasEnterDeepSleepResponseListener listener) {
        _enterDeepSleepCommand.removeEnterDeepSleepResponseListener(listener);
    }

    /**
     * The delay is forwarded as given; nothing here converts it or limits its range.
     */
    @Override
    public void enterDeepSleep(short delayInSeconds) {
        _enterDeepSleepCommand.enterDeepSleep(delayInSeconds);
    }

    @Override
    public void addGetBatteryVoltageInVoltsResponseListener(HasGetBatteryVoltageInVoltsResponseListener listener) {
        _getBatteryVoltageInVoltsCommand.addGetBatteryVoltageInVoltsResponseListener(listener);
    }

    @Override
    public void removeGetBatteryVoltageInVoltsResponseListener(HasGetBatteryVoltageInVoltsResponseListener listener) {
        _getBatteryVoltageInVoltsCommand.removeGetBatteryVoltageInVoltsResponseListener(listener);
    }

    /**
     * The reading type picks which voltage reading the command asks for, and is forwarded without
     * a null check.
     */
    @Override
    public void getBatteryVoltageInVolts(PowerEnums.BatteryVoltageReadingTypes readingType) {
        _getBatteryVoltageInVoltsCommand.getBatteryVoltageInVolts(readingType);
    }

    @Override
    public void addGetBatteryVoltageStateResponseListener(HasGetBatteryVoltageStateResponseListener listener) {
        _getBatteryVoltageStateCommand.addGetBatteryVoltageStateResponseListener(listener);
    }

    @Override
    public void removeGetBatteryVoltageStateResponseListener(HasGetBatteryVoltageStateResponseListener listener) {
        _getBatteryVoltageStateCommand.removeGetBatteryVoltageStateResponseListener(listener);
    }

    @Override
    public void getBatteryVoltageState() {
        _getBatteryVoltageStateCommand.getBatteryVoltageState();
    }

    @Override
    public void addGetBatteryVoltageStateThresholdsResponseListener(HasGetBatteryVoltageStateThresholdsResponseListener listener) {
        _getBatteryVoltageStateThresholdsCommand.addGetBatteryVoltageStateThresholdsResponseListener(listener);
    }

    @Override
    public void removeGetBatteryVoltageStateThresholdsResponseListener(HasGetBatteryVoltageStateThresholdsResponseListener listener) {
        _getBatteryVoltageStateThresholdsCommand.removeGetBatteryVoltageStateThresholdsResponseListener(listener);
    }

    /**
     * Like the other getters that take no arguments, this only triggers the command object.
     * Results reach callers only through listeners added beforehand with the matching add method.
     */
    @Override
    public void getBatteryVoltageStateThresholds() {
        _getBatteryVoltageStateThresholdsCommand.getBatteryVoltageStateThresholds();
    }

    @Override
    public void addGetChargerStateResponseListener(HasGetChargerStateResponseListener listener) {
        _getChargerStateCommand.addGetChargerStateResponseListener(listener);
    }

    @Override
    public void removeGetChargerStateResponseListener(HasGetChargerStateResponseListener listener) {
        _getChargerStateCommand.removeGetChargerStateResponseListener(listener);
    }

    @Override
    public void getChargerState() {
        _getChargerStateCommand.getChargerState();
    }

    @Override
    public void addSleepResponseListener(HasSleepResponseListener listener) {
        _sleepCommand.addSleepResponseListener(listener);
    }

    @Override
    public void removeSleepResponseListener(HasSleepResponseListener listener) {
        _sleepCommand.removeSleepResponseListener(listener);
    }

    /**
     * Takes no argument, unlike enterDeepSleep, which takes a delay.
     */
    @Override
    public void sleep() {
        _sleepCommand.sleep();
    }

    /**
     * The will-sleep and did-sleep notifications each have their own object, so a listener added
     * to one hears nothing from the other.
     */
    @Override
    public void addWillSleepNotifyListener(HasWillSleepNotifyListener listener) {
        _willSleepNotifyCommand.addWillSleepNotifyListener(listener);
    }

    @Override
    public void removeWillSleepNotifyListener(HasWillSleepNotifyListener listener) {
        _willSleepNotifyCommand.removeWillSleepNotifyListener(listener);
    }

    @Override
    public void addGetBoardRevisionResponseListener(HasGetBoardRevisionResponseListener listener) {
        _getBoardRevisionCommand.addGetBoardRevisionResponseListener(listener);
    }

    @Override
    public void removeGetBoardRevisionResponseListener(HasGetBoardRevisionResponseListener listener) {
        _getBoardRevisionCommand.removeGetBoardRevisionResponseListener(listener);
    }

    /**
     * The system information requests below follow one pattern: add a response listener, call the
     * getter, and read the result in the listener.
     */
    @Override
    public void getBoardRevision() {
        _getBoardRevisionCommand.getBoardRevision();
    }

    @Override
    public void addGetBootloaderVersionResponseListener(HasGetBootloaderVersionResponseListener listener) {
        _getBootloaderVersionCommand.addGetBootloaderVersionResponseListener(listener);
    }

    @Override
    public void removeGetBootloaderVersionResponseListener(HasGetBootloaderVersionResponseListener listener) {
        _getBootloaderVersionCommand.removeGetBootloaderVersionResponseListener(listener);
    }

    @Override
    public void getBootloaderVersion() {
        _getBootloaderVersionCommand.getBootloaderVersion();
    }

    @Override
    public void addGetMacAddressResponseListener(HasGetMacAddressResponseListener listener) {
        _getMacAddressCommand.addGetMacAddressResponseListener(listener);
    }

    @Override
    public void removeGetMacAddressResponseListener(HasGetMacAddressResponseListener listener) {
        _getMacAddressCommand.removeGetMacAddressResponseListener(listener);
    }

    /**
     * No address is stored on the toy; every call goes to the command object again.
     */
    @Override
    public void getMacAddress() {
        _getMacAddressCommand.getMacAddress();
    }

    @Override
    public void addGetMainAppVersionResponseListener(HasGetMainAppVersionResponseListener listener) {
        _getMainAppVersionCommand.addGetMainAppVersionResponseListener(listener);
    }

    @Override
    public void removeGetMainAppVersionResponseListener(HasGetMainAppVersionResponseListener listener) {
        _getMainAppVersionCommand.removeGetMainAppVersionResponseListener(listener);
    }

    @Override
    public void getMainAppVersion() {
        _getMainAppVersionCommand.getMainAppVersion();
    }

    @Override
    public void addGetSkuResponseListener(HasGetSkuResponseListener listener) {
        _getSkuCommand.addGetSkuResponseListener(listener);
    }

    @Override
    public void removeGetSkuResponseListener(HasGetSkuResponseListener listener) {
        _getSkuCommand.removeGetSkuResponseListener(listener);
    }

    @Override
    public void getSku() {
        _getSkuCommand.getSku();
    }

    /**
     * Belongs to the stats ID command, not to the stats control returned by getStatsControl.
     */
    @Override
    public void addGetStatsIdResponseListener(HasGetStatsIdResponseListener listener) {
        _getStatsIdCommand.addGetStatsIdResponseListener(listener);
    }

    @Override
    public void removeGetStatsIdResponseListener(HasGetStatsIdResponseListener listener) {
        _getStatsIdCommand.removeGetStatsIdResponseListener(listener);
    }

    /**
     * The last forwarding method; like the rest, it returns nothing and keeps no record of the
     * request on the toy.
     */
    @Override
    public void getStatsId() {
        _getStatsIdCommand.getStatsId();
    }
}
