/*
 * Receives will-sleep notices from the power device (ids 19 and 25) and relays each one to the
 * registered listeners. The constructor registers this object with the toy for that id pair.
 * Unlike SleepCommand there is no send method, so every callback starts with the toy. Both handler
 * paths walk a copy of the shared listener list.
 */
package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.power.HasWillSleepNotifyListener;
import com.bravelio.android.convenience.targets.power.HasWillSleepNotifyWithTargetsCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WillSleepNotifyCommand implements HasWillSleepNotifyCommand, HasWillSleepNotifyWithTargetsCommand, HasCommandListenerHandler
{
    private Toy _toy;
    /**
     * Listeners in insertion order; the add method keeps each listener to a single entry.
     */
    private List<HasWillSleepNotifyListener> _willSleepNotifyListeners;

    public WillSleepNotifyCommand(Toy toy)
    {
        _willSleepNotifyListeners = new ArrayList<HasWillSleepNotifyListener>();
        _toy = toy;
        // power device, will sleep notification
        _toy.registerApiCommand((byte)19, (byte)25, this);

    }

    public void addWillSleepNotifyListener(HasWillSleepNotifyListener listener)
    {

        // contains() relies on equals, so a listener added twice is still called once per notice.
        if (!_willSleepNotifyListeners.contains(listener))
            _willSleepNotifyListeners.add(listener);

    }

    public void removeWillSleepNotifyListener(HasWillSleepNotifyListener listener)
    {
    	_willSleepNotifyListeners.remove(listener);
    }

    /**
     * The notice's bytes are not read; listeners learn only that a notice arrived and its sequence
     * byte.
     */
    private void handleWillSleepNotify(byte[] data, long dataSize, byte sequence)
    {
        HasWillSleepNotifyListener delegate = null;
        // A snapshot copy, so callbacks can change the live list while the loop runs without
        // breaking the iteration.
        Iterator iter= (new ArrayList<HasWillSleepNotifyListener>(_willSleepNotifyListeners)).iterator();
		while (iter.hasNext()) {
			delegate = (HasWillSleepNotifyListener) iter.next();
            delegate.willSleepNotify(new ResponseStatus(sequence));
        }
    }

    public void handleResponse(byte[] data, long dataSize, byte sequence)
    {
        handleWillSleepNotify(data, dataSize, sequence);
    }

    public void handleFailure(byte responseCode, String responseInfo, byte seq)
    {
        HasWillSleepNotifyListener delegate = null;
        Iterator iter= (new ArrayList<HasWillSleepNotifyListener>(_willSleepNotifyListeners)).iterator();
		while (iter.hasNext()) {
			delegate = (HasWillSleepNotifyListener) iter.next();
            // On failure, each listener receives a status made from false plus the given code,
            // text and sequence.
            delegate.willSleepNotify(new ResponseStatus(false, responseCode, responseInfo, seq));
        }
    }

}
