/*
 * Sends a flags value followed by an array of LED color values to a toy, and passes each reply or
 * failure on to registered listeners. The constructor registers the handler with the toy under the
 * pair 0x1A/0x1C, which both send overloads also use. toByteList builds the payload. Replies
 * arrive at handleResponse or handleFailure, which call every listener in a copy of the list.
 */
package com.bravelio.android.convenience.commands.io;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.io.HasSetAllLedsWith8BitMaskResponseListener;
import com.bravelio.android.convenience.targets.io.HasSetAllLedsWith8BitMaskWithTargetsCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SetAllLedsWith8BitMaskCommand
implements com.bravelio.android.convenience.commands.io.HasSetAllLedsWith8BitMaskCommand, HasSetAllLedsWith8BitMaskWithTargetsCommand, HasCommandListenerHandler {

/**
 * Listeners stay unique because add checks contains before adding.
 */
private List<HasSetAllLedsWith8BitMaskResponseListener> _setAllLedsWith8BitMaskResponseListeners;
private Toy _toy;

public SetAllLedsWith8BitMaskCommand(Toy toy)
{
_setAllLedsWith8BitMaskResponseListeners = new ArrayList<HasSetAllLedsWith8BitMaskResponseListener>();

_toy = toy;
_toy.registerApiCommand((byte)0x1A, (byte)0x1C, this);
}

public void addSetAllLedsWith8BitMaskResponseListener(HasSetAllLedsWith8BitMaskResponseListener listener)
{
if (!_setAllLedsWith8BitMaskResponseListeners.contains(listener))
_setAllLedsWith8BitMaskResponseListeners.add(listener);
}

public void removeSetAllLedsWith8BitMaskResponseListener(HasSetAllLedsWith8BitMaskResponseListener listener)
{
_setAllLedsWith8BitMaskResponseListeners.remove(listener);
}

private void handleSetAllLedsWith8BitMaskResponse(byte[] data, long dataSize, byte sequence)
{
// The copy keeps the loop valid if a callback changes the listener list; such changes apply from
// the next reply.
List<HasSetAllLedsWith8BitMaskResponseListener> copy = new ArrayList<HasSetAllLedsWith8BitMaskResponseListener>(_setAllLedsWith8BitMaskResponseListeners);

Iterator<HasSetAllLedsWith8BitMaskResponseListener> iter = copy.iterator();
while (iter.hasNext())
{
HasSetAllLedsWith8BitMaskResponseListener listener = iter.next();
listener.setAllLedsWith8BitMaskResponse(new ResponseStatus(sequence));
}
}

public void handleResponse(byte[] data, long dataSize, byte sequence)
{
// Passes the reply to the private handler, which ignores data and dataSize and forwards only the
// sequence number.
handleSetAllLedsWith8BitMaskResponse(data, dataSize, sequence);
}

public void handleFailure(byte responseCode, String responseInfo, byte seq)
{

List<HasSetAllLedsWith8BitMaskResponseListener> copy = new ArrayList<HasSetAllLedsWith8BitMaskResponseListener>(_setAllLedsWith8BitMaskResponseListeners);

Iterator<HasSetAllLedsWith8BitMaskResponseListener> iter = copy.iterator();
while (iter.hasNext())
{
HasSetAllLedsWith8BitMaskResponseListener listener = iter.next();
listener.setAllLedsWith8BitMaskResponse(new ResponseStatus(false, responseCode, responseInfo, seq));
}


}

/**
 * Without a target, the target byte is fixed at 0xFF.
 */
public void setAllLedsWith8BitMask(short flags, short[] ledColors)
{
byte[] data = PrivateUtilities.unwrapByteList(toByteList(flags, ledColors));
_toy.sendApiCommand((byte)0x1A, (byte)0x1C, data, (byte)0xFF);
}

public void setAllLedsWith8BitMask(short flags, short[] ledColors, byte targetToy)
{
byte[] data = PrivateUtilities.unwrapByteList(toByteList(flags, ledColors));
_toy.sendApiCommand((byte)0x1A, (byte)0x1C, data, targetToy);
}

static List<Byte> toByteList(short flags, short[] ledColors)
{
 List<Byte> data = new ArrayList<Byte>();
 // The flags go first in the payload, so they are written even when no colors are given.
 data.addAll(PrivateUtilities.toByteList(PrivateUtilities.convertShortToByte(flags)));
 
 // With null colors the payload holds only the flags bytes.
 if (ledColors == null)
 return data;
 
 for (int ndx = 0; ndx < ledColors.length; ndx++)
 {
 // Each color is appended after the flags in array order; for flags f and colors {c1, c2} the
 // payload is the bytes of f, then c1, then c2.
 data.addAll(PrivateUtilities.toByteList(PrivateUtilities.convertShortToByte(ledColors[ndx])));
}

 return data;
}


}
