/*
 * Sends a single on/off flag to a toy under the command pair 0x13/0x1B and passes each reply or
 * failure on to registered listeners. The constructor registers the handler under that same pair,
 * which both send overloads use. toByteList turns the boolean into a one-element byte list, which
 * is unwrapped to an array and passed to sendApiCommand. Replies come back through handleResponse
 * or handleFailure.
 */
package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.power.HasEnableBatteryVoltageStateChangeNotifyResponseListener;
import com.bravelio.android.convenience.targets.power.HasEnableBatteryVoltageStateChangeNotifyWithTargetsCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EnableBatteryVoltageStateChangeNotifyCommand
implements com.bravelio.android.convenience.commands.power.HasEnableBatteryVoltageStateChangeNotifyCommand, HasEnableBatteryVoltageStateChangeNotifyWithTargetsCommand, HasCommandListenerHandler {

/**
 * The contains check in add keeps this list free of duplicates.
 */
private List<HasEnableBatteryVoltageStateChangeNotifyResponseListener> _enableBatteryVoltageStateChangeNotifyResponseListeners;
private Toy _toy;

public EnableBatteryVoltageStateChangeNotifyCommand(Toy toy)
{
_enableBatteryVoltageStateChangeNotifyResponseListeners = new ArrayList<HasEnableBatteryVoltageStateChangeNotifyResponseListener>();

_toy = toy;
_toy.registerApiCommand((byte)0x13, (byte)0x1B, this);
}

public void addEnableBatteryVoltageStateChangeNotifyResponseListener(HasEnableBatteryVoltageStateChangeNotifyResponseListener listener)
{
if (!_enableBatteryVoltageStateChangeNotifyResponseListeners.contains(listener))
_enableBatteryVoltageStateChangeNotifyResponseListeners.add(listener);
}

public void removeEnableBatteryVoltageStateChangeNotifyResponseListener(HasEnableBatteryVoltageStateChangeNotifyResponseListener listener)
{
_enableBatteryVoltageStateChangeNotifyResponseListeners.remove(listener);
}

private void handleEnableBatteryVoltageStateChangeNotifyResponse(byte[] data, long dataSize, byte sequence)
{
// The loop works on a copy, so listener changes made inside a callback do not affect the current
// pass.
List<HasEnableBatteryVoltageStateChangeNotifyResponseListener> copy = new ArrayList<HasEnableBatteryVoltageStateChangeNotifyResponseListener>(_enableBatteryVoltageStateChangeNotifyResponseListeners);

Iterator<HasEnableBatteryVoltageStateChangeNotifyResponseListener> iter = copy.iterator();
while (iter.hasNext())
{
HasEnableBatteryVoltageStateChangeNotifyResponseListener listener = iter.next();
// The reply payload is ignored, and listeners learn only the sequence number and that the call
// succeeded.
listener.enableBatteryVoltageStateChangeNotifyResponse(new ResponseStatus(sequence));
}
}

public void handleResponse(byte[] data, long dataSize, byte sequence)
{
// Entry point for replies; it only passes them to the private handler.
handleEnableBatteryVoltageStateChangeNotifyResponse(data, dataSize, sequence);
}

public void handleFailure(byte responseCode, String responseInfo, byte seq)
{

List<HasEnableBatteryVoltageStateChangeNotifyResponseListener> copy = new ArrayList<HasEnableBatteryVoltageStateChangeNotifyResponseListener>(_enableBatteryVoltageStateChangeNotifyResponseListeners);

Iterator<HasEnableBatteryVoltageStateChangeNotifyResponseListener> iter = copy.iterator();
while (iter.hasNext())
{
HasEnableBatteryVoltageStateChangeNotifyResponseListener listener = iter.next();
// The failure status holds false, the response code and the info, and it goes to the same callback
// as a success.
listener.enableBatteryVoltageStateChangeNotifyResponse(new ResponseStatus(false, responseCode, responseInfo, seq));
}


}

public void enableBatteryVoltageStateChangeNotify(boolean enable)
{
byte[] data = PrivateUtilities.unwrapByteList(toByteList(enable));
// Without a target, 0xFF fills the target byte; the overload below lets the caller choose it.
_toy.sendApiCommand((byte)0x13, (byte)0x1B, data, (byte)0xFF);
}

public void enableBatteryVoltageStateChangeNotify(boolean enable, byte targetToy)
{
byte[] data = PrivateUtilities.unwrapByteList(toByteList(enable));
_toy.sendApiCommand((byte)0x13, (byte)0x1B, data, targetToy);
}

static List<Byte> toByteList(boolean enable)
{
List<Byte> data = new ArrayList<Byte>();
// The flag is sent as one byte: true gives [1] and false gives [0].
data.add((byte)((enable == true ? 1 : 0)));
return data;
}


}
