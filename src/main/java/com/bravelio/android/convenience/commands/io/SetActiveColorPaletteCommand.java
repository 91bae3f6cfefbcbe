/*
 * Sends an array of color values to a toy as its active palette and passes each reply or failure
 * on to registered listeners. The constructor registers this handler with the toy under the
 * command pair 0x1A/0x45, the pair both send overloads use. toByteList turns the short array into
 * a byte payload. Replies come back through handleResponse or handleFailure, which notify every
 * listener in a copy of the list.
 */
package com.bravelio.android.convenience.commands.io;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.io.HasSetActiveColorPaletteResponseListener;
import com.bravelio.android.convenience.targets.io.HasSetActiveColorPaletteWithTargetsCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SetActiveColorPaletteCommand
implements com.bravelio.android.convenience.commands.io.HasSetActiveColorPaletteCommand, HasSetActiveColorPaletteWithTargetsCommand, HasCommandListenerHandler {

/**
 * The list has no duplicates by equals because add checks contains first; removing a listener that
 * is not present has no effect.
 */
private List<HasSetActiveColorPaletteResponseListener> _setActiveColorPaletteResponseListeners;
private Toy _toy;

public SetActiveColorPaletteCommand(Toy toy)
{
_setActiveColorPaletteResponseListeners = new ArrayList<HasSetActiveColorPaletteResponseListener>();

_toy = toy;
_toy.registerApiCommand((byte)0x1A, (byte)0x45, this);
}

public void addSetActiveColorPaletteResponseListener(HasSetActiveColorPaletteResponseListener listener)
{
if (!_setActiveColorPaletteResponseListeners.contains(listener))
_setActiveColorPaletteResponseListeners.add(listener);
}

public void removeSetActiveColorPaletteResponseListener(HasSetActiveColorPaletteResponseListener listener)
{
_setActiveColorPaletteResponseListeners.remove(listener);
}

private void handleSetActiveColorPaletteResponse(byte[] data, long dataSize, byte sequence)
{
// Working on a copy lets a listener unregister itself inside the callback without breaking the
// loop.
List<HasSetActiveColorPaletteResponseListener> copy = new ArrayList<HasSetActiveColorPaletteResponseListener>(_setActiveColorPaletteResponseListeners);

Iterator<HasSetActiveColorPaletteResponseListener> iter = copy.iterator();
while (iter.hasNext())
{
HasSetActiveColorPaletteResponseListener listener = iter.next();
// Only the sequence number reaches listeners, and any reply payload is dropped.
listener.setActiveColorPaletteResponse(new ResponseStatus(sequence));
}
}

public void handleResponse(byte[] data, long dataSize, byte sequence)
{
handleSetActiveColorPaletteResponse(data, dataSize, sequence);
}

public void handleFailure(byte responseCode, String responseInfo, byte seq)
{

List<HasSetActiveColorPaletteResponseListener> copy = new ArrayList<HasSetActiveColorPaletteResponseListener>(_setActiveColorPaletteResponseListeners);

Iterator<HasSetActiveColorPaletteResponseListener> iter = copy.iterator();
while (iter.hasNext())
{
HasSetActiveColorPaletteResponseListener listener = iter.next();
// A failure is reported through the same callback, with a status built from false, the response
// code and the info.
listener.setActiveColorPaletteResponse(new ResponseStatus(false, responseCode, responseInfo, seq));
}


}

/**
 * Without a target, 0xFF is the target byte; the overload below takes the target from the caller.
 */
public void setActiveColorPalette(short[] targetColors)
{
byte[] data = PrivateUtilities.unwrapByteList(toByteList(targetColors));
_toy.sendApiCommand((byte)0x1A, (byte)0x45, data, (byte)0xFF);
}

public void setActiveColorPalette(short[] targetColors, byte targetToy)
{
byte[] data = PrivateUtilities.unwrapByteList(toByteList(targetColors));
_toy.sendApiCommand((byte)0x1A, (byte)0x45, data, targetToy);
}

static List<Byte> toByteList(short[] targetColors)
{
 List<Byte> data = new ArrayList<Byte>();
 
 // A null array gives an empty payload instead of an exception, and an empty array gives the same
 // result.
 if (targetColors == null)
 return data;
 
 for (int ndx = 0; ndx < targetColors.length; ndx++)
 {
 // Each short is converted on its own and its bytes are appended in array order, so {a, b} yields
 // the bytes of a followed by those of b.
 data.addAll(PrivateUtilities.toByteList(PrivateUtilities.convertShortToByte(targetColors[ndx])));
}

 return data;
}


}
