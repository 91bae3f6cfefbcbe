/*
 * Decodes a color-tap notification from a Toy into six values and passes them to registered
 * listeners; no method here sends anything. The constructor registers the object with the toy
 * under two id bytes. After that, handleResponse decodes the reply bytes, and handleFailure
 * reports an error status with null args. Each listener is kept once and is called from a snapshot
 * copy of the list.
 */
package com.bravelio.android.convenience.commands.io;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.io.ColorTapNotifyListenerArgs;
import com.bravelio.android.convenience.listeners.io.HasColorTapNotifyListener;
import com.bravelio.android.convenience.targets.io.HasColorTapNotifyWithTargetsCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColorTapNotifyCommand implements HasColorTapNotifyCommand, HasColorTapNotifyWithTargetsCommand, HasCommandListenerHandler
{
    private List<HasColorTapNotifyListener> _colorTapNotifyListeners = new ArrayList<HasColorTapNotifyListener>();
    private Toy _toy;

    public ColorTapNotifyCommand(Toy toy)
    {
        _toy = toy;
        _toy.registerApiCommand((byte)0x1A, (byte)0x1E, this);
    }

    public void addColorTapNotifyListener(HasColorTapNotifyListener listener)
    {
        if (!_colorTapNotifyListeners.contains(listener))
        {
            _colorTapNotifyListeners.add(listener);
        }
    }

    public void removeColorTapNotifyListener(HasColorTapNotifyListener listener)
    {
        _colorTapNotifyListeners.remove(listener);
    }

    private void handleColorTapNotify(byte[] data, long dataSize, byte sequence)
    {
        // Null or zero-size data ends the call, and no listener is notified.
        if (data == null || dataSize == 0) return;

        // Fields are read one byte each at offsets 0 through 5, in the order red, green, blue,
        // confidence, colorClassificationId, tapIntensity. The data must therefore hold at least
        // six bytes for every field to come from the reply.
        int i = 0;
        byte[] temp = Arrays.copyOfRange(data, i, i + 1);
        short red = PrivateUtilities.toShort(temp);
        i += temp.length;

        temp = Arrays.copyOfRange(data, i, i + 1);
        short green = PrivateUtilities.toShort(temp);
        i += temp.length;

        temp = Arrays.copyOfRange(data, i, i + 1);
        short blue = PrivateUtilities.toShort(temp);
        i += temp.length;

        temp = Arrays.copyOfRange(data, i, i + 1);
        short confidence = PrivateUtilities.toShort(temp);
        i += temp.length;

        temp = Arrays.copyOfRange(data, i, i + 1);
        short colorClassificationId = PrivateUtilities.toShort(temp);
        i += temp.length;

        // The last field does not advance i, because nothing is read after it.
        temp = Arrays.copyOfRange(data, i, i + 1);
        short tapIntensity = PrivateUtilities.toShort(temp);

        // Listeners are notified from a copy of the list, so a listener that registers or
        // unregisters inside its callback does not disturb the loop.
        for (HasColorTapNotifyListener listener : new ArrayList<HasColorTapNotifyListener>(_colorTapNotifyListeners))
        {
            listener.colorTapNotify(new ResponseStatus(sequence), new ColorTapNotifyListenerArgs(red, green, blue, confidence, colorClassificationId, tapIntensity));
        }
    }

    public void handleResponse(byte[] data, long dataSize, byte sequence)
    {
        handleColorTapNotify(data, dataSize, sequence);
    }

    public void handleFailure(byte responseCode, String responseInfo, byte seq)
    {
        for (HasColorTapNotifyListener listener : new ArrayList<HasColorTapNotifyListener>(_colorTapNotifyListeners))
        {
            // On failure the args are null, and only the status carries the toy's code and text.
            listener.colorTapNotify(new ResponseStatus(false, responseCode, responseInfo, seq), null);
        }
    }
}
