/*
 * Sends a ping carrying an array of shorts to a Toy and passes the toy's reply to registered
 * listeners. The constructor registers the object with the toy under the same two id bytes that
 * both ping overloads send with. The toy then calls handleResponse or handleFailure. A reply is
 * decoded into at most sixteen shorts and given, with a ResponseStatus built from the sequence
 * byte, to a snapshot of the listener list.
 */
package com.bravelio.android.convenience.commands.apiAndShell;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.apiAndShell.HasPingResponseListener;
import com.bravelio.android.convenience.listeners.apiAndShell.PingResponseListenerArgs;
import com.bravelio.android.convenience.targets.apiAndShell.HasPingWithTargetsCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PingCommand implements HasPingCommand, HasPingWithTargetsCommand, HasCommandListenerHandler
{
    /**
     * Listeners are kept in insertion order, and addPingResponseListener keeps each one in the
     * list only once.
     */
    private List<HasPingResponseListener> _pingResponseListeners = new ArrayList<HasPingResponseListener>();
    private Toy _toy;

    public PingCommand(Toy toy)
    {
        _toy = toy;
        _toy.registerApiCommand((byte)0x10, (byte)0x00, this);
    }

    public void addPingResponseListener(HasPingResponseListener listener)
    {
        // The contains check uses equals, so adding an equal listener a second time does nothing;
        // removing a listener that is absent is also a no-op.
        if (!_pingResponseListeners.contains(listener))
        {
            _pingResponseListeners.add(listener);
        }
    }

    public void removePingResponseListener(HasPingResponseListener listener)
    {
        _pingResponseListeners.remove(listener);
    }

    private void handlePingResponse(byte[] data, long dataSize, byte sequence)
    {
        // A null or zero-size reply returns without calling any listener.
        if (data == null || dataSize == 0) return;

        int i = 0;
        // One short is read per reply byte, capped at 16: a 20-byte reply yields 16 values, and a
        // 5-byte reply yields 5.
        short[] data_local = new short[Math.min((data.length - i) / 1, 16)];
        for (int j = 0; j < data_local.length; j++)
        {
            byte[] temp = Arrays.copyOfRange(data, i, i + 1);
            data_local[j] = PrivateUtilities.toShort(temp);
            i += temp.length;
        }

        // Iterating over a copy lets a listener add or remove listeners inside its callback
        // without a ConcurrentModificationException.
        for (HasPingResponseListener listener : new ArrayList<HasPingResponseListener>(_pingResponseListeners))
        {
            listener.pingResponse(new ResponseStatus(sequence), new PingResponseListenerArgs(data_local));
        }
    }

    public void handleResponse(byte[] data, long dataSize, byte sequence)
    {
        handlePingResponse(data, dataSize, sequence);
    }

    public void handleFailure(byte responseCode, String responseInfo, byte seq)
    {
        for (HasPingResponseListener listener : new ArrayList<HasPingResponseListener>(_pingResponseListeners))
        {
            // Failures pass null instead of an args object, so listeners must check the status
            // before reading any data.
            listener.pingResponse(new ResponseStatus(false, responseCode, responseInfo, seq), null);
        }
    }

    public void ping(short[] data)
    {
        List<Byte> payloadBytes = this.toByteList(data);
        byte[] payload = PrivateUtilities.unwrapByteList(payloadBytes);
        // The untargeted overload passes -1 as the target id, while the targeted overload below
        // passes the caller's targetId.
        _toy.sendApiCommand((byte)0x10, (byte)0x00, payload, (byte)-1);
    }
    
    public void ping(short[] data, byte targetId)
    {
        List<Byte> payloadBytes = this.toByteList(data);
        byte[] payload = PrivateUtilities.unwrapByteList(payloadBytes);
        _toy.sendApiCommand((byte)0x10, (byte)0x00, payload, targetId);
    }
    
    static List<Byte> toByteList(short[] data)
    {
        List<Byte> payloadBytes = new ArrayList<Byte>();
        // A null array yields an empty list instead of throwing.
        if (data == null) return payloadBytes;

        for (int i = 0; i < data.length; i++)
        {
            // The bytes that convertShortToByte produces for each short are appended in array
            // order, so element 0 leads the payload.
            payloadBytes.addAll(PrivateUtilities.toByteList(PrivateUtilities.convertShortToByte(data[i])));
        }
        return payloadBytes;
    }
}
