/*
 * Passes a toy's sleep notification, registered under the pair 0x13/0x1A, to listeners as a
 * ResponseStatus with the sequence number, and passes failures on the same way with the response
 * code and the info. This class sends nothing and never reads the notification payload.
 */
package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.power.HasDidSleepNotifyListener;
import com.bravelio.android.convenience.targets.power.HasDidSleepNotifyWithTargetsCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DidSleepNotifyCommand
implements com.bravelio.android.convenience.commands.power.HasDidSleepNotifyCommand, HasDidSleepNotifyWithTargetsCommand, HasCommandListenerHandler {

/**
 * Listeners are unique because add checks contains first, and removing a listener that is absent
 * has no effect.
 */
private List<HasDidSleepNotifyListener> _didSleepNotifyListeners;
private Toy _toy;

public DidSleepNotifyCommand(Toy toy)
{
_didSleepNotifyListeners = new ArrayList<HasDidSleepNotifyListener>();

_toy = toy;
_toy.registerApiCommand((byte)0x13, (byte)0x1A, this);
}

public void addDidSleepNotifyListener(HasDidSleepNotifyListener listener)
{
if (!_didSleepNotifyListeners.contains(listener))
_didSleepNotifyListeners.add(listener);
}

public void removeDidSleepNotifyListener(HasDidSleepNotifyListener listener)
{
_didSleepNotifyListeners.remove(listener);
}

private void handleDidSleepNotify(byte[] data, long dataSize, byte sequence)
{
// Unlike the battery and charger handlers, this one does no payload check, so listeners are called
// even when data is null or empty.
List<HasDidSleepNotifyListener> copy = new ArrayList<HasDidSleepNotifyListener>(_didSleepNotifyListeners);

Iterator<HasDidSleepNotifyListener> iter = copy.iterator();
while (iter.hasNext())
{
HasDidSleepNotifyListener listener = iter.next();
listener.didSleepNotify(new ResponseStatus(sequence));
}
}

public void handleResponse(byte[] data, long dataSize, byte sequence)
{
handleDidSleepNotify(data, dataSize, sequence);
}

public void handleFailure(byte responseCode, String responseInfo, byte seq)
{

List<HasDidSleepNotifyListener> copy = new ArrayList<HasDidSleepNotifyListener>(_didSleepNotifyListeners);

Iterator<HasDidSleepNotifyListener> iter = copy.iterator();
while (iter.hasNext())
{
HasDidSleepNotifyListener listener = iter.next();
// Failures use the same callback as successes and are marked by the false flag in the status.
listener.didSleepNotify(new ResponseStatus(false, responseCode, responseInfo, seq));
}


}


}
