package com.bravelio.android.convenience;

import android.content.Context;

import com.bravelio.core.Core;

import java.util.ArrayList;
import java.util.List;

/**
 * This class handles the communication with the core library. It handles the
 * creating of object and sending and receiving of information between the core and
 * Java. It uses a singleton design model. 
 *
 */
class CoreBridge
{
    /**
     * Core is loaded before Convenience. FirmwareUpdaterCoreBridge loads the same pair in the same
     * order, and a repeated load from the same class loader has no effect.
     */
    static
    {
        System.loadLibrary("Core");
        System.loadLibrary("Convenience");
    }
    
    private static CoreBridge _bridge = null;
    /**
     * Static, and exit() does not clear it. Because of that, getBridge() can rebuild a bridge
     * after exit using the last context it was given.
     */
    private static Context _context;

    private List<HasCoreBridgeListener> _listeners = new ArrayList<HasCoreBridgeListener>();
    private PrivateUtilities _util = new PrivateUtilities();

    /**
     * Gets the CoreBridge without explicitly specifying a context.
     * @return
     */
    public static CoreBridge getBridge()
    {
        // Returns null until getBridge(Context) has run once. After exit() it builds a fresh
        // instance, which runs prepareCore and sdkCoreInit again.
        if (_bridge == null && _context != null)
            _bridge = new CoreBridge(_context);

        return _bridge;
    }

    /**
     * Gets the CoreBridge associated with the specified context.
     * @param context
     * @return
     */
    static CoreBridge getBridge(Context context)
    {
        // Every call replaces the stored context, even when a bridge already exists and keeps its
        // earlier native setup.
        _context = context;

        if (_bridge == null)
            _bridge = new CoreBridge(_context);

        return _bridge;
    }
    
    /**
     * Constructor - a private constructor.
     * @param context Context of the application.
     */
    private CoreBridge(Context context)
    {
        // The core is prepared before sdkCoreInit. FirmwareUpdaterCoreBridge.init keeps the same
        // order.
        _util.setLogPrefix("CORE BRIDGE");
        
        Core.prepareCore(context);
        sdkCoreInit();
    }
    
    /**
     * Make sure to call this before exiting the current activity. Do not call
     * any of the other public non-static methods after this method is called.
     */
    public void exit()
    {
        // Listeners are dropped here. Callers that need them again must take backupListeners()
        // before calling this, as FirmwareUpdateControl does.
        _listeners.clear();
        _bridge = null;
        Core.destroyCore();
        sdkCoreFinal();
    }

    /**
     * Adds a listener of type HasCoreBridgeListener.
     * @param listener - an object that implements the HasCoreBridgeListener interface.
     */
    public void addListener(HasCoreBridgeListener listener)
    {
        // Adding a listener that is already present, by equals, does nothing.
        if (!_listeners.contains(listener))
            _listeners.add(listener);
    }

    /**
     * Removes a HasCoreBridgeListener.
     * @param listener
     */
    public void removeListener(HasCoreBridgeListener listener)
    {
        _listeners.remove(listener);
    }

    /**
     * Sends a Sistr.
     * @param sistr - The SISTR to send.
     * @return
     */
    public int sendSistr(Sistr sistr)
    {
        // With no id, 0 is sent. The one-element response array is created here and never read.
        return sdkCoreSendSistr(0, sistr.getString(), new String[1]);
    }

    /**
     * Sends a Sistr.
     * @param sistr - The SISTR to send.
     * @param string
     * @return
     */
    public int sendSistr(Sistr sistr, String[] string)
    {
        // The other overloads pass a fresh one-element array and ignore what is put in it. Supply
        // at least one element here as well.
        return sdkCoreSendSistr(0, sistr.getString(), string);
    }

    /**
     * Sends a Sistr with a given id.
     * @param sistr - The SISTR to send.
     * @param id - The ID of the object to send the Sistr.
     * @return
     */
    public int sendSistr(Sistr sistr, long id)
    {
        return sdkCoreSendSistr(id, sistr.getString(), new String[1]);
    }

    /**
     * Sends a Sistr.
     * @param sistr - The SISTR to send.
     * @param id
     * @param string
     * @return
     */
    public int sendSistr(Sistr sistr, long id, String[] string)
    {
        return sdkCoreSendSistr(id, sistr.getString(), string);
    }

    /**
     * 
     * @param id
     * @param deviceId
     * @param commandId
     * @param data
     */
    public int sendApiCommand(long id, byte deviceId, byte commandId, byte[] data, byte sequenceNum)
    {
        return sdkCoreSendApiCommand(id, deviceId, commandId, data, sequenceNum);
    }

    /**
     * 
     * @param type
     * @param id
     * @return
     */
    public int createObject(ObjectType type, long[] id)
    {
        // The id is passed as an array because that is the only way here for the call to hand back
        // a value besides the int result.
        return sdkCoreCreateObject(id, convertObjectTypeToInt(type));
    }

    /**
     * 
     * @param type
     * @param id
     */
    public void destroyObject(ObjectType type, long id)
    {
        sdkCoreDestroyObject(id, convertObjectTypeToInt(type));
    }
    
    /**
     * 
     * @param type
     * @return
     */
    private int convertObjectTypeToInt(ObjectType type)
    {
        // A null type throws NullPointerException. Any enum constant not listed returns -1. The
        // create and destroy calls receive these numbers, so keep them stable.
        switch (type)
        {
            case DISCOVER:
                return 1;
            case NATIVE_TOY:
                return 2;
            case CLASSIC:
                return 3;
        }
        
        return -1;
    }
    
    /**
     * Back's up all of the listeners.
     * @return
     */
    public List<HasCoreBridgeListener> backupListeners()
    {
        // Returns a copy, so exit() clearing the live list leaves the backup intact.
        return new ArrayList<HasCoreBridgeListener>(_listeners);
    }

    /**
     * Restores the listeners.
     * @param listeners
     */
    public void restoreListeners(List<HasCoreBridgeListener> listeners)
    {
        // The given list is copied, so later changes by the caller do not reach the bridge. A null
        // list throws NullPointerException.
        _listeners = new ArrayList<HasCoreBridgeListener>(listeners);
    }

    /**
     * Gets the current Context.
     * @return
     */
    public Context getContext()
    {
        return _context;
    }


    /**
     * Private method used to take in the SISTR message string and turn it into
     * a Sistr. After, the message is sent to each HasCoreBridgeListener. 
     * @param id
     * @param sistr
     */
	@SuppressWarnings("unused")
	private void sistrReceived(long id, String sistr)
	{
        // No Java code calls this method. Its name and parameter types are its whole contract, so
        // do not change them.
        _util.log(id + " Received " + sistr);
        
        Sistr s = new Sistr(sistr);

        // The dispatch works on a snapshot. A listener such as FirmwareUpdateControl removes
        // itself during dispatch, and iterating the live list would then throw
        // ConcurrentModificationException.
        List<HasCoreBridgeListener> listeners = new ArrayList<HasCoreBridgeListener>(_listeners);
        for (HasCoreBridgeListener listener : listeners)
            listener.receivedSistr(id, s);
    }

    /**
     * Private method used to take in the API Command Response Received message and
     * send it to each HasCoreBridgeListener.
     * @param id
     * @param deviceId
     * @param commandId
     * @param data
     * @param sequenceNum
     */
	@SuppressWarnings("unused")
	private void apiCommandResponseReceived(long id, byte deviceId, byte commandId, byte[] data, byte sequenceNum)
    {
        _util.log(id + " Received " + deviceId + "," + commandId + "," + data + " from " + sequenceNum);

        List<HasCoreBridgeListener> listeners = new ArrayList<HasCoreBridgeListener>(_listeners);
        for (HasCoreBridgeListener listener : listeners)
            listener.receivedApiCommandResponse(id, deviceId, commandId, data, sequenceNum);
    }

    /**
     * Private method used to take in the API Command Failure Received message and
     * send it to each HasCoreBridgeListener.
     * @param id
     * @param deviceId
     * @param commandId
     * @param errorCode
     * @param sequenceNum
     */
	@SuppressWarnings("unused")
	private void apiCommandFailureReceived(long id, byte deviceId, byte commandId, byte errorCode, byte sequenceNum)
    {
        _util.log(id + " Received " + deviceId + "," + commandId + "," + errorCode + " from " + sequenceNum);

        List<HasCoreBridgeListener> listeners = new ArrayList<HasCoreBridgeListener>(_listeners);
        for (HasCoreBridgeListener listener : listeners)
            listener.receivedApiCommandFailure(id, deviceId, commandId, errorCode, sequenceNum);
    }
    
    //********** Native Methods **********//
    /**
     * Native method used to initialize the SDK Core.
     */
	native private void sdkCoreInit();
    /**
     * Native method used to stop the SDK Core.
     */
	native private void sdkCoreFinal();
    /**
     * Native method used to send a SISTR message to the core.
     * @param id
     * @param sistr
     * @param response
     * @return
     */
	native private int sdkCoreSendSistr(long id, String sistr, String[] response);
    /**
     * Native method used to send an API command to the core.
     * @param id
     * @param deviceId
     * @param commandId
     * @param data
     * @param sequenceNum
     * @return
     */
	native private int sdkCoreSendApiCommand(long id, byte deviceId, byte commandId, byte[] data, byte sequenceNum);
    /**
     * Native method used to create an object in the core.
     * @param id
     * @param type
     * @return
     */
	native private int sdkCoreCreateObject(long[] id, int type);
    /**
     * Native method used to destroy an object in the core.
     * @param id
     * @param type
     */
	native private void sdkCoreDestroyObject(long id, int type);
}
