package com.bravelio.android.convenience;

import android.content.Context;

import com.bravelio.android.convenience.controls.HasFirmwareUpdateControl;
import com.bravelio.android.convenience.enums.FirmwareUpdatePath;
import com.bravelio.android.convenience.enums.FirmwareUpdateType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

/**
 * This class is responsible for handling all of the Firmware Control and Update
 * methods. It implements FirmwareUpdaterCoreBridgeListener and HasCoreBridgeListener
 * in order to receive Bluetooth switch state change information from the Firmware 
 * Control for Bluetooth Core Library and Toy disconnect information from the
 * Firmware Control for Bravelio Toys Library. 
 *
 */
public class FirmwareUpdateControl implements FirmwareUpdaterCoreBridgeListener, HasCoreBridgeListener, HasFirmwareUpdateControl
{
    /**
     * Static, so every instance shares the one FirmwareUpdaterCoreBridge singleton.
     */
    private static FirmwareUpdaterCoreBridge _bridge;
    private String _toyMacAddress;
    private String _toyName;
    /**
     * -1 means no update object exists yet. It is set when the "created" reply arrives and reset
     * by cleanUp.
     */
    private int _id = -1;
    private Timer _pumpTimer;
    private boolean _running = false;
    /**
     * Only a Bluetooth-off during an update clears this. Nothing sets it back to true.
     */
    private boolean _reconnect = true;
    /**
     * These defaults are sent as the "throttle" and "delay" arguments of the create request.
     */
    private int _throttle = 12;
    private int _delay = 10;
    private Context _contextBackup;
    private List<HasCoreBridgeListener> _listenersBackup;
    private PrivateUtilities _util;

    private List<FirmwareUpdateControlListener> _listeners = new ArrayList<FirmwareUpdateControlListener>();
    private Map<FirmwareUpdatePath, String> _paths = new HashMap<FirmwareUpdatePath, String>();

    /**
     * Constructor - Creates a FirmwareUpdateControl object based on the name of a Toy
     * @param toyName Name of the Toy.
     */
    public FirmwareUpdateControl(String toyName)
    {
        _toyName = toyName;

        _util = new PrivateUtilities();
        _util.setLogPrefix("FIRMWARE CONTROL");

        // The bridge is only fetched here. It is initialized later in handleToyDisconnected.
        _bridge = FirmwareUpdaterCoreBridge.getBridge();
    }
    
    /**
     * Constructor - Creates a FirmwareUpdateControl object based on an instance of a Toy class.
     * @param toy Instance of Toy.
     */
    public FirmwareUpdateControl(Toy toy)
    {
        this(toy.getName());
    }

    /**
     * Adds a listener to the listener collection.
     * @param listener FirmwareUpdateControlListener
     */
    @Override
    public void addListener(FirmwareUpdateControlListener listener)
    {
        if (!_listeners.contains(listener))
            _listeners.add(listener);
    }

    /**
     * Removes a specified listener from the listener collection.
     * @param listener FirmwareUpdateControlListener
     */
    @Override
    public void removeListener(FirmwareUpdateControlListener listener)
    {
        _listeners.remove(listener);
    }
    
    /**
     * Gets the paths that are used while updating the firmware.
     * @return Map of FirmwareUpdatePath to path
     */
    @Override
    public Map<FirmwareUpdatePath, String> getPaths()
    {
        // Returns the live map. Fill it before start(): each entry becomes a create argument keyed
        // by the path's getValue().
        return _paths;
    }

    /**
     * Starts the firmware update process.
     */
    @Override
    public void start()
    {
        if (_running)
        {
            _util.error("Already running!");
            return;
        }

        if (_toyName == null)
        {
            _util.error("No valid toy name provided!");
            return;
        }

        _util.log("Starting");

        _running = true;

        _util.log("Disconnect toy");

        // If the toy is connected, teardown waits for its disconnect notice in receivedSistr. The
        // listener is added before putAwayToy so that notice cannot arrive unobserved.
        if (ToyBox.getToyBox().toyConnected(_toyName))
        {
            CoreBridge.getBridge().addListener(this);
            ToyBox.getToyBox().putAwayToy(_toyName);
        }
        else
        {
            handleToyDisconnected();
        }
    }
    
    /**
     * Sends a cancel call to the toy to tell it to cancel firmware updating.
     */
    @Override
    public void cancel()
    {
        if (!_running)
        {
            _util.error("Not running!");
            return;
        }

        _util.log("Cancelling");
        
        // Before the "created" reply arrives, _id is still -1, and that is the value sent.
        Sistr sistr = new Sistr(Constants.SISTR.TYPE.FIRMWARE, "cancel");
        sistr.addArgument("id", String.valueOf(_id));
        _bridge.sendSistr(sistr);
    }
    
    /**
     * 
     * @param macAddress
     */
    @Override
    public void setToyMacAddress(String macAddress)
    {
        _toyMacAddress = macAddress;
    }

    /**
     * Private method created to handle what occurs when an existing Toy disconnects. It shuts down the
     * SDK Core Bridge and initializes the Firmware Control.
     */
    private void handleToyDisconnected()
    {
        // back up the state and shutdown the core bridge
        _util.log("Backing up core bridge");
        // The order matters. This object is removed first so the backup excludes it. Listeners and
        // context are read before exit(), which clears the listeners and drops the singleton.
        CoreBridge.getBridge().removeListener(this);
        _listenersBackup = CoreBridge.getBridge().backupListeners();
        _contextBackup = CoreBridge.getBridge().getContext();
        _util.log("Shutting down core bridge");
        CoreBridge.getBridge().exit();

        // initialize the firmware update core bridge
        _util.log("Initializing FW core bridge");
        // If the bridge is already initialized, init logs an error and returns without preparing
        // the core again.
        _bridge.init(_contextBackup);
        _bridge.addListener(this);

        // create the update object
        Sistr sistr = new Sistr(Constants.SISTR.TYPE.FIRMWARE, "create");
        // Only names starting "Bravelio-" get a "mac" argument. For those names, call
        // setToyMacAddress before start().
        if (_toyName.startsWith("Bravelio-"))
        {
            sistr.addArgument("mac", _toyMacAddress);
        }
        sistr.addArgument("name", _toyName);
        // The type comes from the text before the first '-': "Bravelio-AB12" gives "Bravelio". A
        // name with no '-' uses the whole name.
        FirmwareUpdateType type = FirmwareUpdateType.valueFromPrefix(_toyName.split("-")[0]);
        sistr.addArgument("type", type.getValue());
        sistr.addArgument("throttle", String.valueOf(_throttle));
        sistr.addArgument("delay", String.valueOf(_delay));

        // add all of the file paths with their verbose names as the key
        for (Map.Entry<FirmwareUpdatePath, String> dict : _paths.entrySet())
        {
            sistr.addArgument(dict.getKey().getValue(), dict.getValue());
        }

        _bridge.sendSistr(sistr);
    }

    /**
     * Cleans up the firmware process after it completes, fails or is cancelled.
     */
    private void cleanUp()
    {
        // The destroy request is sent at most once per update object, because _id is reset right
        // after sending it.
        _running = false;
        if (_pumpTimer != null)
            _pumpTimer.cancel();

        if (_id != -1)
        {
            Sistr sistr = new Sistr(Constants.SISTR.TYPE.FIRMWARE, "destroy");
            sistr.addArgument("id", String.valueOf(_id));
            _bridge.sendSistr(sistr);
            _id = -1;
        }
    }

    /**
     * Handles the event that an error occurs while trying to update the firmware.
     */
    private void handleFirmwareUpdateFailed()
    {
        cleanUp();

        List<FirmwareUpdateControlListener> listeners = new ArrayList<FirmwareUpdateControlListener>(_listeners);
        for (FirmwareUpdateControlListener listener : listeners)
        {
            listener.firmwareUpdateFailed();
        }
    }

    /**
     * Handles when a Sistr is received. Checks the name of the Sistr and performs different actions based on
     * the Sistr message that is received. This method is called by the firmware updater core bridge.
     * @param sistr received from core.
     */
    @Override
    public void firmwareUpdaterCoreBridgeReceivedSistr(Sistr sistr)
    {
        _util.log("got sistr: " + sistr.getString());
        String name = sistr.getName();
        switch (name)
        {
            case "getbthstate":
                // Only the exact text "on" counts as on. A missing or different "state" value is
                // treated as off.
                boolean on = "on".equals(sistr.getArguments().get("state"));

                _util.log("Bluetooth turned " + (on ? "ON" : "OFF"));

                if (!on)
                {
                    if (_running)
                    {
                        _util.log("Attempting to shutdown FWU processes");

                        // Only the cancel request is sent here. Cleanup happens later, when the
                        // "cancelled" and "destroyed" replies arrive.
                        _running = false;

                        // cancel fw update first
                        Sistr cancel = new Sistr(Constants.SISTR.TYPE.FIRMWARE, "cancel");
                        cancel.addArgument("id", String.valueOf(_id));
                        _bridge.sendSistr(cancel);

                        _reconnect = false;
                    }

                }

                List<FirmwareUpdateControlListener> bluetoothListeners = new ArrayList<FirmwareUpdateControlListener>(_listeners);
                for (FirmwareUpdateControlListener listener : bluetoothListeners)
                    listener.bluetoothStateChanged(on);
                break;
            case "created":
                _util.log("FWU process created");
                // A missing or non-numeric "id" argument throws NumberFormatException.
                _id = Integer.valueOf(sistr.getArguments().get("id"));

                Sistr start = new Sistr(Constants.SISTR.TYPE.FIRMWARE, "start");
                start.addArgument("id", String.valueOf(_id));
                int result = _bridge.sendSistr(start);
                // Any negative result from the bridge is treated as a failure, and no pump timer
                // is started.
                if (result < 0)
                {
                    _util.error("Failed to send sistr: " + Integer.toString(result));
                    handleFirmwareUpdateFailed();
                    break;
                }

                _pumpTimer = new Timer();
                // The pump runs first after 1000 ms and then every 1000 ms, until cleanUp cancels
                // the timer.
                _pumpTimer.schedule(FirmwareUpdaterPumpTask.CreatePumpTaskWithHandler(), 1000, 1000);

                break;
            case "succeeded":
                _util.log("FWU process completed successfully");

                cleanUp();

                List<FirmwareUpdateControlListener> succeededListeners = new ArrayList<FirmwareUpdateControlListener>(_listeners);
                for (FirmwareUpdateControlListener listener : succeededListeners)
                    listener.firmwareUpdateComplete();
                break;
            case "failed":
                _util.log("FWU process failed");
                handleFirmwareUpdateFailed();
                break;
            case "cancelled":
                _util.log("FWU process cancelled");

                cleanUp();

                List<FirmwareUpdateControlListener> cancelledListeners = new ArrayList<FirmwareUpdateControlListener>(_listeners);
                for (FirmwareUpdateControlListener listener : cancelledListeners)
                    listener.firmwareUpdateCancelled();
                break;
            case "progress":
                // The value arrives as a fraction. For example, 0.125 becomes 12.5, logs as
                // "12.50%", and reaches listeners as 13 after Math.round.
                float progress = Float.valueOf(sistr.getArguments().get("value")) * 100;
                _util.log(String.format(Locale.US, "FWU process progress: %,.2f%%", progress));
                List<FirmwareUpdateControlListener> progressListeners = new ArrayList<FirmwareUpdateControlListener>(_listeners);
                for (FirmwareUpdateControlListener listener : progressListeners)
                    listener.firmwareUpdateProgress(Math.round(progress));
                break;
            case "waiting":
                _util.log("FWU process waiting");

                List<FirmwareUpdateControlListener> waitingListeners = new ArrayList<FirmwareUpdateControlListener>(_listeners);
                for (FirmwareUpdateControlListener listener : waitingListeners)
                    listener.firmwareUpdaterWaitingForInterrupt();
                break;
            case "destroyed":
                _util.log("FWU process destroyed");
                // This branch restores normal operation. It unregisters, tears down the update
                // core, then recreates CoreBridge, which exit() had discarded, and gives back the
                // saved listeners.
                cleanUp();

                _bridge.removeListener(this);
                _bridge.destroy();
                _util.log("Restoring core bridge");
                // getBridge(Context) is used because getBridge() would also rebuild the bridge,
                // but this call sets the stored context explicitly.
                CoreBridge.getBridge(_contextBackup).restoreListeners(_listenersBackup);

                if (_reconnect)
                {
                    _util.log("Reconnect to toy");
                    ToyBox.getToyBox().readyToy(_toyName);
                }
                else
                    _util.log("Reconnect flag is OFF - not reconnecting");

                List<FirmwareUpdateControlListener> listeners = new ArrayList<FirmwareUpdateControlListener>(_listeners);
                for (FirmwareUpdateControlListener listener : listeners)
                    listener.firmwareUpdaterCleanedUp();

                break;
            default:
                _util.error("Received an unknown sistr. Name: %@" + sistr.getName());
        }
    }

    /**
     * Gets the throttle value sent when creating the update process.
     * @return throttle
     */
    public int getThrottle()
    {
        return _throttle;
    }

    /**
     * Sets the throttle value sent when creating the update process.
     * @param throttle Throttle value
     */
    public void setThrottle(int throttle)
    {
        _throttle = throttle;
    }

    /**
     * Gets the delay value sent when creating the update process.
     * @return delay
     */
    public int getDelay()
    {
        return _delay;
    }

    /**
     * Sets the delay value sent when creating the update process.
     * @param delay Delay value
     */
    public void setDelay(int delay)
    {
        _delay = delay;
    }

    /**
     * Handles when a Sistr is received. Checks the name of the Sistr and checks special
     * case when it is "toychangedstate". We want to tell the firmware controller that
     * the toy had disconnected.
     * @param id
     * @param sistr
     */
    @Override
    public void receivedSistr(long id, Sistr sistr)
    {
        _util.log("got sistr from core: " + sistr.getString());
        // "0" is TOY.STATE.DISCONNECTED. If a toychangedstate message has no "state" argument, get
        // returns null and equals throws NullPointerException.
        if (sistr.getName().equals(Constants.SISTR.NAME.TOY_CHANGED_STATE) && sistr.getArguments().get("state").equals("0"))
        {
            _util.log("Toy disconnected!");
            handleToyDisconnected();
        }
    }

    /**
     * Do nothing because this method is not needed
     * @param id
     * @param deviceId
     * @param commandId
     * @param data
     * @param sequenceNum
     */
    @Override
    public void receivedApiCommandResponse(long id, byte deviceId, byte commandId, byte[] data, byte sequenceNum)
    {

    }
    
    /**
     * Api command Failure received. Do nothing because this method is not needed.
     * @param id
     * @param deviceId
     * @param commandId
     * @param errorCode
     * @param sequenceNum
     */
    @Override
    public void receivedApiCommandFailure(long id, byte deviceId, byte commandId, byte errorCode, byte sequenceNum)
    {

    }
}
