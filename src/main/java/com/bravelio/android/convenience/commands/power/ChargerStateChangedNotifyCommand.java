/*
 * Receives charger state notifications from a toy under the pair 0x13/0x21, reads the state from
 * the first payload byte and hands it to registered listeners. This class sends nothing; the
 * registration in the constructor is its only link to the toy. Successful replies go through
 * handleResponse to the private decoder and failures go through handleFailure, and both notify
 * every listener in a copy of the list.
 */
package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.power.ChargerStateChangedNotifyListenerArgs;
import com.bravelio.android.convenience.listeners.power.HasChargerStateChangedNotifyListener;
import com.bravelio.android.convenience.targets.power.HasChargerStateChangedNotifyWithTargetsCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ChargerStateChangedNotifyCommand
implements com.bravelio.android.convenience.commands.power.HasChargerStateChangedNotifyCommand, HasChargerStateChangedNotifyWithTargetsCommand, HasCommandListenerHandler {

/**
 * Listeners are kept in registration order and without duplicates.
 */
private List<HasChargerStateChangedNotifyListener> _chargerStateChangedNotifyListeners;
private Toy _toy;

public ChargerStateChangedNotifyCommand(Toy toy)
{
_chargerStateChangedNotifyListeners = new ArrayList<HasChargerStateChangedNotifyListener>();

_toy = toy;
_toy.registerApiCommand((byte)0x13, (byte)0x21, this);
}

public void addChargerStateChangedNotifyListener(HasChargerStateChangedNotifyListener listener)
{
if (!_chargerStateChangedNotifyListeners.contains(listener))
_chargerStateChangedNotifyListeners.add(listener);
}

public void removeChargerStateChangedNotifyListener(HasChargerStateChangedNotifyListener listener)
{
_chargerStateChangedNotifyListeners.remove(listener);
}

private void handleChargerStateChangedNotify(byte[] data, long dataSize, byte sequence)
{
// The check uses dataSize rather than data.length, so a dataSize of zero stops even a non-empty
// array from being passed on.
if (data == null || dataSize == 0)
{
// notifications without payload are not passed on to listeners
return;
}

com.bravelio.android.convenience.commands.power.PowerEnums.ChargerStates state;
int dataNdx = 0;
{
// Reads one byte at offset zero; any further payload bytes are ignored.
byte[] tempArray = java.util.Arrays.copyOfRange(data, dataNdx, dataNdx + 1);
dataNdx += tempArray.length;
{
// The byte is turned into a short and then into a ChargerStates constant through valueOf.
state = com.bravelio.android.convenience.commands.power.PowerEnums.ChargerStates.valueOf(PrivateUtilities.toShort(tempArray));
}
}
// Listeners are notified from a copy, so callbacks can add or remove listeners without disturbing
// this loop.
List<HasChargerStateChangedNotifyListener> copy = new ArrayList<HasChargerStateChangedNotifyListener>(_chargerStateChangedNotifyListeners);

Iterator<HasChargerStateChangedNotifyListener> iter = copy.iterator();
while (iter.hasNext())
{
HasChargerStateChangedNotifyListener listener = iter.next();
listener.chargerStateChangedNotify(new ResponseStatus(sequence), new ChargerStateChangedNotifyListenerArgs(state));
}
}

public void handleResponse(byte[] data, long dataSize, byte sequence)
{
handleChargerStateChangedNotify(data, dataSize, sequence);
}

public void handleFailure(byte responseCode, String responseInfo, byte seq)
{

List<HasChargerStateChangedNotifyListener> copy = new ArrayList<HasChargerStateChangedNotifyListener>(_chargerStateChangedNotifyListeners);

Iterator<HasChargerStateChangedNotifyListener> iter = copy.iterator();
while (iter.hasNext())
{
HasChargerStateChangedNotifyListener listener = iter.next();
// Null args mark the failure case, and the status carries the response code and the info.
listener.chargerStateChangedNotify(new ResponseStatus(false, responseCode, responseInfo, seq), null);
}


}


}
