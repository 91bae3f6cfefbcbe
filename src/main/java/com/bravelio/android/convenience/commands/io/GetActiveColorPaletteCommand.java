/*
 * Requests a palette from a Toy with no payload and passes the reply, decoded into up to 48 shorts
 * (one per reply byte), to registered listeners. The constructor registers the object under the
 * same two id bytes that both getActiveColorPalette overloads send with. Successful replies come
 * with a ResponseStatus built from the sequence byte. Failures come with an error status and null
 * args. Listeners are stored once each and called from a snapshot of the list.
 */
package com.bravelio.android.convenience.commands.io;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.io.GetActiveColorPaletteResponseListenerArgs;
import com.bravelio.android.convenience.listeners.io.HasGetActiveColorPaletteResponseListener;
import com.bravelio.android.convenience.targets.io.HasGetActiveColorPaletteWithTargetsCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetActiveColorPaletteCommand implements HasGetActiveColorPaletteCommand, HasGetActiveColorPaletteWithTargetsCommand, HasCommandListenerHandler
{
    private List<HasGetActiveColorPaletteResponseListener> _getActiveColorPaletteResponseListeners = new ArrayList<HasGetActiveColorPaletteResponseListener>();
    private Toy _toy;

    public GetActiveColorPaletteCommand(Toy toy)
    {
        _toy = toy;
        _toy.registerApiCommand((byte)0x1A, (byte)0x44, this);
    }

    public void addGetActiveColorPaletteResponseListener(HasGetActiveColorPaletteResponseListener listener)
    {
        if (!_getActiveColorPaletteResponseListeners.contains(listener))
        {
            _getActiveColorPaletteResponseListeners.add(listener);
        }
    }

    public void removeGetActiveColorPaletteResponseListener(HasGetActiveColorPaletteResponseListener listener)
    {
        _getActiveColorPaletteResponseListeners.remove(listener);
    }

    private void handleGetActiveColorPaletteResponse(byte[] data, long dataSize, byte sequence)
    {
        // Null or zero-size data returns early, so listeners hear nothing for an empty success.
        if (data == null || dataSize == 0) return;

        int i = 0;
        // The length is the reply length capped at 48: a 50-byte reply gives 48 shorts, and a
        // 36-byte reply gives 36.
        short[] data_local = new short[Math.min((data.length - i) / 1, 48)];
        for (int j = 0; j < data_local.length; j++)
        {
            byte[] temp = Arrays.copyOfRange(data, i, i + 1);
            data_local[j] = PrivateUtilities.toShort(temp);
            i += temp.length;
        }

        // Notifying from a copy lets listeners add or remove themselves during the callback.
        for (HasGetActiveColorPaletteResponseListener listener : new ArrayList<HasGetActiveColorPaletteResponseListener>(_getActiveColorPaletteResponseListeners))
        {
            listener.getActiveColorPaletteResponse(new ResponseStatus(sequence), new GetActiveColorPaletteResponseListenerArgs(data_local));
        }
    }

    public void handleResponse(byte[] data, long dataSize, byte sequence)
    {
        handleGetActiveColorPaletteResponse(data, dataSize, sequence);
    }

    public void handleFailure(byte responseCode, String responseInfo, byte seq)
    {
        for (HasGetActiveColorPaletteResponseListener listener : new ArrayList<HasGetActiveColorPaletteResponseListener>(_getActiveColorPaletteResponseListeners))
        {
            // Failure passes null args, so listeners must check the status first.
            listener.getActiveColorPaletteResponse(new ResponseStatus(false, responseCode, responseInfo, seq), null);
        }
    }

    public void getActiveColorPalette()
    {
        // No payload is built; null is passed as the data, with -1 as the target here and the
        // caller's targetId in the overload below.
        _toy.sendApiCommand((byte)0x1A, (byte)0x44, null, (byte)-1);
    }
    
    public void getActiveColorPalette(byte targetId)
    {
        _toy.sendApiCommand((byte)0x1A, (byte)0x44, null, targetId);
    }
}
