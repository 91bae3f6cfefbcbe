package com.bravelio.android.convenience;

import android.content.Context;

import com.bravelio.core.Core;

import java.util.ArrayList;
import java.util.List;

/**
 * This class handles the communication with the firmware update library core. It 
 * handles the creating of the FirmwareUpdaterCoreBridge object and sending and receiving 
 * of information between the firmware update library core and Java. It uses a singleton 
 * design model. 
 *
 */
class FirmwareUpdaterCoreBridge
{
    /**
     * Loads the same libraries in the same order as CoreBridge. A repeated load from the same
     * class loader has no effect.
     */
    static
    {
        System.loadLibrary("Core");
        System.loadLibrary("Convenience");
    }

    /**
     * One instance lives for the whole process and is reused after destroy(). Only _hasInit
     * changes between uses.
     */
    private static FirmwareUpdaterCoreBridge _instance = null;

    private List<FirmwareUpdaterCoreBridgeListener> _listeners = new ArrayList<FirmwareUpdaterCoreBridgeListener>();
    private PrivateUtilities _util;
    /**
     * Pairs init with destroy. init is allowed again after destroy has cleared this flag.
     */
    private boolean _hasInit;

    /**
     * Gets the instance of the FirmwareUpdaterCoreBridge. It sets its class instance
     * if it has not been set already.
     * @return FirmwareUpdaterCoreBridge object.
     */
    public static FirmwareUpdaterCoreBridge getBridge()
    {
        // Creating the instance touches no native code. Only init() does.
        if (_instance == null)
        {
            _instance = new FirmwareUpdaterCoreBridge();
        }

        return _instance;
    }
    
    /**
     * Private constructor for the FirmwareUpdaterCoreBridge class.
     */
    private FirmwareUpdaterCoreBridge()
    {
        _util = new PrivateUtilities();
        _util.setLogPrefix("FIRMWARE UPDATER CORE BRIDGE");

        _hasInit = false;
    }

    /**
     * Adds a listener to the listener collection.
     * @param listener FirmwareUpdaterCoreBridgeListener
     */
    public void addListener(FirmwareUpdaterCoreBridgeListener listener)
    {
        // Adding a listener that is already present, by equals, does nothing.
        if (!_listeners.contains(listener))
            _listeners.add(listener);
    }

    /**
     * Removes a specified listener from the listener collection.
     * @param listener FirmwareUpdaterCoreBridgeListener
     */
    public void removeListener(FirmwareUpdaterCoreBridgeListener listener)
    {
        _listeners.remove(listener);
    }

    /**
     * This gets a notification when a SISTR message is received. It turns the message
     * string into a Sistr and passes it to each listener.
     * @param sistr SISTR message string
     */
    private void handleSistrReceived(String sistr)
    {
        // No Java code calls this method. Keep its name and parameter type unchanged.
        Sistr s = new Sistr(sistr);

        // The dispatch works on a snapshot. FirmwareUpdateControl removes itself and calls
        // destroy() while handling "destroyed".
        List<FirmwareUpdaterCoreBridgeListener> listeners = new ArrayList<FirmwareUpdaterCoreBridgeListener>(_listeners);
        for (FirmwareUpdaterCoreBridgeListener listener : listeners)
            listener.firmwareUpdaterCoreBridgeReceivedSistr(s);
    }

    /**
     * Initializes the FirmwareUpdaterCoreBridge and prepares the core. If it is
     * already initialized, nothing will happen.
     * @param context Context of the application.
     */
    public void init(Context context)
    {
        if (_hasInit)
        {
            _util.error("Already initialized!");
            return;
        }

        _hasInit = true;

        // The core is prepared before FWU_Init, the same order as the CoreBridge constructor.
        Core.prepareCore(context);
        FWU_Init();

        _util.log("Initialized");
    }

    /**
     * Stops the Firmware Updater Core Bridge and destroys the associated core. If it is
     * not initialized, nothing will happen.
     */
    public void destroy()
    {
        if (!_hasInit)
        {
            _util.error("Not initialized!");
            return;
        }

        // The callback is cleared before the core is destroyed and FWU_Final runs. Keep this step
        // first.
        FWU_SetSistrReceivedCallback(null);
        Core.destroyCore();
        FWU_Final();

        _hasInit = false;

        _util.log("Destroyed");
    }

    /**
     * Sends a SISTR message
     * @param sistr Sistr to send
     * @return int - result of the native call
     */
    public int sendSistr(Sistr sistr)
    {
        _util.log("Sending " + sistr.getString());
        // The raw native result is returned. FirmwareUpdateControl treats any negative value as a
        // failed send.
        return FWU_HandleSistr(sistr.getString());
    }

    //********** Native Methods **********//
    /**
     * Native Method used to initialize the firmware updater core.
     */
    native private void FWU_Init();
    /**
     * Native Method used to stop the firmware updater core.
     */
    native private void FWU_Final();
    /**
     * Native method used to send a SISTR message to the core.
     * @param sistr
     * @return
     */
    native private int FWU_HandleSistr(String sistr);
    /**
     * Native method used to set the callbacks for received SISTR messages.
     * @param callbacks
     */
    native private void FWU_SetSistrReceivedCallback(Object[] callbacks);
}
