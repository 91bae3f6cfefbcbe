package com.bravelio.android.convenience;

import android.util.Pair;

import com.bravelio.android.convenience.enums.ToyType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for all toys. It forwards sends to CoreBridge tagged with this toy's native reference, and
 * routes API responses and failures to the handler registered for each (deviceId, commandId) pair.
 */
public abstract class Toy implements HasToy, HasCommandSetCommandQueue
{
    private ToyType _toyType;
    private long _nativeToy;
    private String _name;
    private int _rssi;
    private String _identifier = null;
    private int _state;
    protected PrivateUtilities _util;
    /**
     * Static, so all toys share one bridge. Each constructor overwrites it with
     * CoreBridge.getBridge().
     */
    private static CoreBridge _bridge;

    private List<HasSetCommandQueueResponseListener> _setCommandQueueResponseListeners = new ArrayList<HasSetCommandQueueResponseListener>();
    private Map<Pair<Byte, Byte>, HasCommandListenerHandler> _commandListenerHandlers =
            new HashMap<Pair<Byte, Byte>, HasCommandListenerHandler>();

    /**
     * Constructor for internal use only.  Users cannot directly instantiate.
     */
    protected Toy(long nativeObject, DiscoveryInfo info)
    {
        this._nativeToy = nativeObject;
        this._toyType = info.getType();
        this._name = info.getName();
        this._rssi = info.getRssi();
        this._identifier = info.getIdentifier();
        this._state = 0;
        this._util = new PrivateUtilities();
        this._util.setLogPrefix("TOY");
        // If the SDK was never initialized, this is null and only an error is logged. The
        // constructor still completes.
        _bridge = CoreBridge.getBridge();
        if (_bridge == null)
        {
            _util.error("SDK is not initialized!  Call BravelioUtilities.initSDK() first!");
        }
    }

    @Override
    public ToyType getToyType()
    {
        return _toyType;
    }

    long getNativeToy()
    {
        return _nativeToy;
    }

    @Override
    public String getName()
    {
        return _name;
    }

    @Override
    public int getRssi()
    {
        return _rssi;
    }

    @Override
    public String getIdentifier()
    {
        return _identifier;
    }

    @Override
    public int getState()
    {
        return _state;
    }

    void setState(int state)
    {
        this._state = state;
    }

    @Override
    public void init()
    {
        initInternal();
    }

    @Override
    public void destroy()
    {
        // Command handlers are cleared before subclass cleanup, so no response reaches them
        // afterwards.
        _commandListenerHandlers.clear();
        destroyInternal();
    }

    /**
     * SISTR sender helper
     * <p/>
     * Send a Sistr object to CoreBridge.  Connect to Bravelio specific sistr helper functions
     *
     * @param sistr SISTR message to send to CoreBridge
     * @return result of send to CoreBridge (-1 for fail, same as JNI layer)
     */
    protected int sendSistr(Sistr sistr)
    {
        return _bridge.sendSistr(sistr, _nativeToy);
    }

    /**
     * SISTR sender helper
     * <p/>
     * Send a Sistr object to CoreBridge.  Connect to Bravelio specific sistr helper functions.  This one
     * can force a specific path type for the towerctl commands.
     *
     * @param sistr SISTR message to send to CoreBridge
     * @return result of send to CoreBridge (-1 for fail, same as JNI layer)
     */
    protected int sendSistr(Sistr sistr, String[] forcePathTypes)
    {
        return _bridge.sendSistr(sistr, _nativeToy, forcePathTypes);
    }

    /**
     * SISTR sender helper
     * <p/>
     * Send a raw sistr to CoreBridge.  It returns a result indicating how many bytes were sent (not counting the terminating zero).
     *
     * @param sistrString String of SISTR message to send to CoreBridge
     * @return result of send to CoreBridge (-1 for fail, same as JNI layer)
     */
    protected int sendSistr(String sistrString)
    {
        // An unparsable string leaves a reset Sistr, whose getString is "".
        return _bridge.sendSistr(new Sistr(sistrString), this._nativeToy);
    }

    @Override
    public void deliverSistr(Sistr sistr)
    {
        handleSistr(sistr);
    }

    private void handleSistr(Sistr sistr)
    {
        _util.log("Handling sistr in base.");
        // Check the type, looking for 'r' responses
        char responseIndicator = sistr.getType();

        // The base class acts only on the "r" response named "setapicommandqueue". Every other
        // sistr is ignored here.
        if (responseIndicator == 'r')
        {
            String responseType = sistr.getName();

            switch (responseType)
            {
                case "setapicommandqueue":
                    handleSetCommandQueueResponse(sistr);
                    break;

                default:
                    break; // no match
            }
        }
    }

    /**
     * API command sender with support for sequence handling with a payload of information.
     *
     * @param deviceId  Device ID associated with command
     * @param commandId Command ID to run on the device
     * @param payload   Data to send with the payload
     * @param sequence  Sequence # of the request
     */
    public int sendApiCommand(byte deviceId, byte commandId, byte[] payload, byte sequence)
    {
        return _bridge.sendApiCommand(_nativeToy, deviceId, commandId, payload, sequence);
    }

    /**
     * API command sender with support for a payload of information.
     *
     * @param deviceId  Device ID associated with command
     * @param commandId Command ID to run on the device
     * @param payload   Data to send with the payload
     */
    public int sendApiCommand(byte deviceId, byte commandId, byte[] payload)
    {
        // When no sequence is given, (byte) -1 is passed in its place.
        return _bridge.sendApiCommand(_nativeToy, deviceId, commandId, payload, (byte) -1);
    }

    /**
     * API command sender with support for sequence.
     *
     * @param deviceId  Device ID associated with command
     * @param commandId Command ID to run on the device
     * @param sequence  Sequence # of the request
     */
    public int sendApiCommand(byte deviceId, byte commandId, byte sequence)
    {
        return _bridge.sendApiCommand(_nativeToy, deviceId, commandId, null, sequence);
    }

    /**
     * API command sender without support for sequence handling.
     *
     * @param deviceId  Device ID associated with command
     * @param commandId Command ID to run on the device
     */
    public int sendApiCommand(byte deviceId, byte commandId)
    {
        return _bridge.sendApiCommand(_nativeToy, deviceId, commandId, null, (byte) -1);
    }

    @Override
    public void deliverApiCommandResponse(byte deviceId, byte commandId, byte[] data, byte sequence)
    {
        handleApiCommandResponse(deviceId, commandId, data, sequence);
    }

    private void handleApiCommandResponse(byte deviceId, byte commandId, byte[] data, byte seq)
    {
        // Pair compares by content, so a newly created pair finds the registered entry. A response
        // with no registered handler is dropped.
        Pair<Byte, Byte> deviceSpec = Pair.create(deviceId, commandId);
        if (!_commandListenerHandlers.containsKey(deviceSpec))
        {
            return;
        }

        // dataSize is always data.length.
        _commandListenerHandlers.get(deviceSpec).handleResponse(data, data.length, seq);
    }


    @Override
    public void deliverApiCommandFailure(byte deviceId, byte commandId, byte responseCode, String responseInfo, byte seq)
    {
        handleApiCommandFailure(deviceId, commandId, responseCode, responseInfo, seq);
    }

    private void handleApiCommandFailure(byte deviceId, byte commandId, byte responseCode, String responseInfo, byte seq)
    {
        Pair<Byte, Byte> deviceSpec = Pair.create(deviceId, commandId);
        if (!_commandListenerHandlers.containsKey(deviceSpec))
        {
            return;
        }
        _commandListenerHandlers.get(deviceSpec).handleFailure(responseCode, responseInfo, seq);
    }

    public void registerApiCommand(byte deviceId, byte commandId, HasCommandListenerHandler commandListenerHandler)
    {
        if (commandListenerHandler == null)
        {
            return;
        }

        Pair<Byte, Byte> deviceSpec = Pair.create(deviceId, commandId);
        // The first handler registered for a pair is kept. Later registrations are ignored until
        // that pair is unregistered.
        if (_commandListenerHandlers.containsKey(deviceSpec))
        {
            return;
        }

        _commandListenerHandlers.put(deviceSpec, commandListenerHandler);
    }

    public void unregisterApiCommand(byte deviceId, byte commandId, HasCommandListenerHandler commandListenerHandler)
    {
        if (commandListenerHandler == null)
        {
            return;
        }

        Pair<Byte, Byte> deviceSpec = Pair.create(deviceId, commandId);
        if (!_commandListenerHandlers.containsKey(deviceSpec))
        {
            return;
        }
        _commandListenerHandlers.remove(deviceSpec);
    }


    @Override
    public void setCommandQueue(boolean allowCommandsToSend)
    {
        // Lock or unlock the command queue
        Sistr lockSistr = new Sistr('b', "setapicommandqueue");

        // With false, the sistr is sent with no arguments: "b:setapicommandqueue()".
        if (allowCommandsToSend)
            lockSistr.addArgument("enable", "1");

        // Send out the register request
        this.sendSistr(lockSistr);
    }

    public void addSetCommandQueueResponseListener(HasSetCommandQueueResponseListener listener)
    {
        // A listener is added only once, and notification follows registration order.
        if (!_setCommandQueueResponseListeners.contains(listener))
            _setCommandQueueResponseListeners.add(listener);
    }

    public void removeSetCommandQueueResponseListener(HasSetCommandQueueResponseListener listener)
    {
        _setCommandQueueResponseListeners.remove(listener);
    }

    private void handleSetCommandQueueResponse(Sistr sistr)
    {
        // msrpinfo is optional and becomes null when absent. It is passed on without decoding.
        int msrp = Integer.valueOf(sistr.getArguments().get("msrp"));
        String msrpInfo = null;
        if (sistr.getArguments().containsKey("msrpinfo"))
        {
            msrpInfo = sistr.getArguments().get("msrpinfo");
        }
        // Iterating over a copy lets a listener add or remove listeners during its callback.
        ArrayList<HasSetCommandQueueResponseListener> localCopy =
                new ArrayList<HasSetCommandQueueResponseListener>(_setCommandQueueResponseListeners);
        for (HasSetCommandQueueResponseListener listener : localCopy)
        {
            listener.setCommandQueueResponse(msrp, msrpInfo);
        }
    }

    protected void destroyInternal()
    {
        // Default implementation
    }

    /**
     * Overrides replace this stats setup unless they call super. enable is called before activate.
     */
    protected void initInternal()
    {
        // Default implementation
        // Enable sensor streaming if the toy supports stats
        if (this instanceof HasToyStatsControl)
        {
            ((HasToyStatsControl) this).getStatsControl().enable();
            ((HasToyStatsControl) this).getStatsControl().activate();
        }
    }
}
