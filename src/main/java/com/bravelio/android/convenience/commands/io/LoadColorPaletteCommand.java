/*
 * Sends a one-byte request to a toy to load a color palette chosen by an enum index, and passes
 * each reply or failure on to registered listeners. The constructor registers the object with the
 * toy under the command pair 0x1A/0x47, the same pair both send methods use. Outgoing data goes
 * from the enum through toByteList to a byte array and into sendApiCommand. Replies arrive at
 * handleResponse or handleFailure, which hand a ResponseStatus to every listener in a copy of the
 * list.
 */
package com.bravelio.android.convenience.commands.io;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.io.HasLoadColorPaletteResponseListener;
import com.bravelio.android.convenience.targets.io.HasLoadColorPaletteWithTargetsCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoadColorPaletteCommand
implements com.bravelio.android.convenience.commands.io.HasLoadColorPaletteCommand, HasLoadColorPaletteWithTargetsCommand, HasCommandListenerHandler {

/**
 * Listeners are kept in registration order, and the contains check in add keeps out duplicates by
 * equals, so each listener is called at most once per reply.
 */
private List<HasLoadColorPaletteResponseListener> _loadColorPaletteResponseListeners;
private Toy _toy;

public LoadColorPaletteCommand(Toy toy)
{
_loadColorPaletteResponseListeners = new ArrayList<HasLoadColorPaletteResponseListener>();

_toy = toy;
// Registration happens in the constructor, so the handler is known to the toy as soon as the
// object exists; these ids must stay equal to those passed to sendApiCommand below.
_toy.registerApiCommand((byte)0x1A, (byte)0x47, this);
}

public void addLoadColorPaletteResponseListener(HasLoadColorPaletteResponseListener listener)
{
// Adding a listener that is already present does nothing.
if (!_loadColorPaletteResponseListeners.contains(listener))
_loadColorPaletteResponseListeners.add(listener);
}

public void removeLoadColorPaletteResponseListener(HasLoadColorPaletteResponseListener listener)
{
_loadColorPaletteResponseListeners.remove(listener);
}

private void handleLoadColorPaletteResponse(byte[] data, long dataSize, byte sequence)
{
// The loop runs over a copy, so a listener that adds or removes listeners in its callback does not
// cause a ConcurrentModificationException; such changes take effect from the next reply.
List<HasLoadColorPaletteResponseListener> copy = new ArrayList<HasLoadColorPaletteResponseListener>(_loadColorPaletteResponseListeners);

Iterator<HasLoadColorPaletteResponseListener> iter = copy.iterator();
while (iter.hasNext())
{
HasLoadColorPaletteResponseListener listener = iter.next();
// Listeners get no payload: data and dataSize are ignored and only the sequence number is passed
// on.
listener.loadColorPaletteResponse(new ResponseStatus(sequence));
}
}

public void handleResponse(byte[] data, long dataSize, byte sequence)
{
handleLoadColorPaletteResponse(data, dataSize, sequence);
}

public void handleFailure(byte responseCode, String responseInfo, byte seq)
{

List<HasLoadColorPaletteResponseListener> copy = new ArrayList<HasLoadColorPaletteResponseListener>(_loadColorPaletteResponseListeners);

Iterator<HasLoadColorPaletteResponseListener> iter = copy.iterator();
while (iter.hasNext())
{
HasLoadColorPaletteResponseListener listener = iter.next();
// Failures go to the same callback as successes and are marked by the false flag in the status.
listener.loadColorPaletteResponse(new ResponseStatus(false, responseCode, responseInfo, seq));
}


}

public void loadColorPalette(com.bravelio.android.convenience.commands.io.IoEnums.SpecdrumsColorPaletteIndicies targetColorPalette)
{
byte[] data = PrivateUtilities.unwrapByteList(toByteList(targetColorPalette));
// Without a target, 0xFF is passed as the target byte; the other overload sends the same payload
// to the target the caller gives.
_toy.sendApiCommand((byte)0x1A, (byte)0x47, data, (byte)0xFF);
}

public void loadColorPalette(com.bravelio.android.convenience.commands.io.IoEnums.SpecdrumsColorPaletteIndicies targetColorPalette, byte targetToy)
{
byte[] data = PrivateUtilities.unwrapByteList(toByteList(targetColorPalette));
_toy.sendApiCommand((byte)0x1A, (byte)0x47, data, targetToy);
}

static List<Byte> toByteList(com.bravelio.android.convenience.commands.io.IoEnums.SpecdrumsColorPaletteIndicies targetColorPalette)
{
List<Byte> data = new ArrayList<Byte>();
// The cast narrows the enum index to a byte, so only its low eight bits are kept if the index type
// is wider; PrivateUtilities then turns that byte into list form.
data.addAll(PrivateUtilities.toByteList((byte)targetColorPalette.getIndex()));
return data;
}


}
