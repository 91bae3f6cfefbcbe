/*
 * Sends a single on/off byte to a Toy under the two id bytes it registers with in its constructor,
 * then tells registered listeners the outcome. A success carries only a ResponseStatus built from
 * the sequence byte, because the reply bytes are never read. A failure carries a ResponseStatus
 * with the toy's code and text. Listeners are stored once each and notified from a copy of the
 * list.
 */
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
        // This is the same id pair that both enableColorTapNotify overloads send with.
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

    private void handleEnableColorTapNotifyResponse(byte[] data, long dataSize, byte sequence)
    {

        // Reply data and size are ignored, so every success, even an empty one, notifies
        // listeners.
        for (HasEnableColorTapNotifyResponseListener listener : new ArrayList<HasEnableColorTapNotifyResponseListener>(_enableColorTapNotifyResponseListeners))
        {
            listener.enableColorTapNotifyResponse(new ResponseStatus(sequence));
        }
    }

    public void handleResponse(byte[] data, long dataSize, byte sequence)
    {
        handleEnableColorTapNotifyResponse(data, dataSize, sequence);
    }

    public void handleFailure(byte responseCode, String responseInfo, byte seq)
    {
        // Iterating a copy lets callbacks change the listener list safely during notification.
        for (HasEnableColorTapNotifyResponseListener listener : new ArrayList<HasEnableColorTapNotifyResponseListener>(_enableColorTapNotifyResponseListeners))
        {
            listener.enableColorTapNotifyResponse(new ResponseStatus(false, responseCode, responseInfo, seq));
        }
    }

    public void enableColorTapNotify(boolean enable)
    {
        List<Byte> payloadBytes = this.toByteList(enable);
        byte[] payload = PrivateUtilities.unwrapByteList(payloadBytes);
        // The untargeted overload passes -1 as the target, while the targeted overload below
        // passes targetId; both send the same payload.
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
        // true is encoded as 1 and false as 0, giving a payload of exactly one byte.
        payloadBytes.add((byte)(enable ? 1 : 0));
        return payloadBytes;
    }
}
