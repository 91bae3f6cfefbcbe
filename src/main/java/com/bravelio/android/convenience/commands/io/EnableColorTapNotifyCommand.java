package com.bravelio.android.convenience.commands.io;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.io.HasEnableColorTapNotifyResponseListener;
import com.bravelio.android.convenience.targets.io.HasEnableColorTapNotifyWithTargetsCommand;

import java.util.ArrayList;
import java.util.List;

public class EnableColorTapNotifyCommand implements HasEnableColorTapNotifyCommand, HasEnableColorTapNotifyWithTargetsCommand, HasCommandListenerHandler
{
    private List<HasEnableColorTapNotifyResponseListener> _enableColorTapNotifyResponseListeners = new ArrayList<HasEnableColorTapNotifyResponseListener>();
    private Toy _toy;

    public EnableColorTapNotifyCommand(Toy toy)
    {
        _toy = toy;
        _toy.registerApiCommand((byte)0x1A, (byte)0x1D, this);
    }

    public void addEnableColorTapNotifyResponseListener(HasEnableColorTapNotifyResponseListener listener)
    {
        if (!_enableColorTapNotifyResponseListeners.contains(listener))
        {
            _enableColorTapNotifyResponseListeners.add(listener);
        }
    }

    public void removeEnableColorTapNotifyResponseListener(HasEnableColorTapNotifyResponseListener listener)
    {
        _enableColorTapNotifyResponseListeners.remove(listener);
    }

    private void handleEnableColorTapNotifyResponse(byte[] data, long packetId, byte status)
    {

        for (HasEnableColorTapNotifyResponseListener listener : new ArrayList<HasEnableColorTapNotifyResponseListener>(_enableColorTapNotifyResponseListeners))
        {
            listener.enableColorTapNotifyResponse(new ResponseStatus(status));
        }
    }

    public void handleResponse(byte[] data, long packetId, byte status)
    {
        handleEnableColorTapNotifyResponse(data, packetId, status);
    }

    public void handleFailure(byte RecipientId, String rawPayload, byte errorCode)
    {
        for (HasEnableColorTapNotifyResponseListener listener : new ArrayList<HasEnableColorTapNotifyResponseListener>(_enableColorTapNotifyResponseListeners))
        {
            listener.enableColorTapNotifyResponse(new ResponseStatus(false, RecipientId, rawPayload, errorCode));
        }
    }

    public void enableColorTapNotify(boolean enable)
    {
        List<Byte> payloadBytes = this.toByteList(enable);
        byte[] payload = PrivateUtilities.unwrapByteList(payloadBytes);
        _toy.sendApiCommand((byte)0x1A, (byte)0x1D, payload, (byte)-1);
    }
    
    public void enableColorTapNotify(boolean enable, byte targetId)
    {
        List<Byte> payloadBytes = this.toByteList(enable);
        byte[] payload = PrivateUtilities.unwrapByteList(payloadBytes);
        _toy.sendApiCommand((byte)0x1A, (byte)0x1D, payload, targetId);
    }
    
    static List<Byte> toByteList(boolean enable)
    {
        List<Byte> payloadBytes = new ArrayList<Byte>();
        payloadBytes.add((byte)(enable ? 1 : 0));
        return payloadBytes;
    }
}
