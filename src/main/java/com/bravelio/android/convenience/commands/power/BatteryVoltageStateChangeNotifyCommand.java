/*
 * Receives battery voltage state notifications from a toy, reads a state from the first payload
 * byte and passes it to registered listeners. The constructor registers this handler under the
 * pair 0x13/0x1C, and this class sends nothing. Replies come in at handleResponse and failures at
 * handleFailure, and both notify every listener in a copy of the list.
 */
package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.power.BatteryVoltageStateChangeNotifyListenerArgs;
import com.bravelio.android.convenience.listeners.power.HasBatteryVoltageStateChangeNotifyListener;
import com.bravelio.android.convenience.targets.power.HasBatteryVoltageStateChangeNotifyWithTargetsCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class BatteryVoltageStateChangeNotifyCommand
implements com.bravelio.android.convenience.commands.power.HasBatteryVoltageStateChangeNotifyCommand, HasBatteryVoltageStateChangeNotifyWithTargetsCommand, HasCommandListenerHandler {

/**
 * Adding a listener that is already in the list does nothing.
 */
private List<HasBatteryVoltageStateChangeNotifyListener> _batteryVoltageStateChangeNotifyListeners;
private Toy _toy;

public BatteryVoltageStateChangeNotifyCommand(Toy toy)
{
_batteryVoltageStateChangeNotifyListeners = new ArrayList<HasBatteryVoltageStateChangeNotifyListener>();

_toy = toy;
_toy.registerApiCommand((byte)0x13, (byte)0x1C, this);
}

public void addBatteryVoltageStateChangeNotifyListener(HasBatteryVoltageStateChangeNotifyListener listener)
{
if (!_batteryVoltageStateChangeNotifyListeners.contains(listener))
_batteryVoltageStateChangeNotifyListeners.add(listener);
}

public void removeBatteryVoltageStateChangeNotifyListener(HasBatteryVoltageStateChangeNotifyListener listener)
{
_batteryVoltageStateChangeNotifyListeners.remove(listener);
}

private void handleBatteryVoltageStateChangeNotify(byte[] data, long dataSize, byte sequence)
{
if (data == null || dataSize == 0)
{
// notifications without payload are not passed on to listeners
return;
}

com.bravelio.android.convenience.commands.power.PowerEnums.BatteryVoltageStates state;
int dataNdx = 0;
{
// Only the first byte is read, and copyOfRange pads with zero when the array is shorter, so an
// empty array with a nonzero dataSize still yields a one-byte value.
byte[] tempArray = java.util.Arrays.copyOfRange(data, dataNdx, dataNdx + 1);
dataNdx += tempArray.length;
{
// PrivateUtilities.toShort widens the byte, and valueOf maps it to an enum constant.
state = com.bravelio.android.convenience.commands.power.PowerEnums.BatteryVoltageStates.valueOf(PrivateUtilities.toShort(tempArray));
}
}
// The loop runs over a copy, so a listener may unregister itself in its callback.
List<HasBatteryVoltageStateChangeNotifyListener> copy = new ArrayList<HasBatteryVoltageStateChangeNotifyListener>(_batteryVoltageStateChangeNotifyListeners);

Iterator<HasBatteryVoltageStateChangeNotifyListener> iter = copy.iterator();
while (iter.hasNext())
{
HasBatteryVoltageStateChangeNotifyListener listener = iter.next();
// Each listener gets its own status and args objects, and all of them hold the same decoded state.
listener.batteryVoltageStateChangeNotify(new ResponseStatus(sequence), new BatteryVoltageStateChangeNotifyListenerArgs(state));
}
}

public void handleResponse(byte[] data, long dataSize, byte sequence)
{
handleBatteryVoltageStateChangeNotify(data, dataSize, sequence);
}

public void handleFailure(byte responseCode, String responseInfo, byte seq)
{

List<HasBatteryVoltageStateChangeNotifyListener> copy = new ArrayList<HasBatteryVoltageStateChangeNotifyListener>(_batteryVoltageStateChangeNotifyListeners);

Iterator<HasBatteryVoltageStateChangeNotifyListener> iter = copy.iterator();
while (iter.hasNext())
{
HasBatteryVoltageStateChangeNotifyListener listener = iter.next();
// On failure the args are null, so listeners must check the status before they read the state.
listener.batteryVoltageStateChangeNotify(new ResponseStatus(false, responseCode, responseInfo, seq), null);
}


}


}
