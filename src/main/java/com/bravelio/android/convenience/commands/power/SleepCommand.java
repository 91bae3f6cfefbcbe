/*
 * Sends the power device's sleep command (ids 19 and 1) for one Toy and spreads the reply to
 * listeners. The constructor registers this object with the toy for that id pair. sleep() sends
 * the command with no payload, and the handler callbacks fan a success or failure status out to
 * each listener in the shared list. Because registration happens in the constructor, an instance
 * is ready to receive replies before its first send.
 */
package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.power.HasSleepResponseListener;
import com.bravelio.android.convenience.targets.power.HasSleepWithTargetsCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SleepCommand implements HasSleepCommand, HasSleepWithTargetsCommand, HasCommandListenerHandler
{
    private Toy _toy;
    /**
     * Listeners in the order they were added, kept free of duplicates by addSleepResponseListener.
     */
    private List<HasSleepResponseListener> _sleepResponseListeners;

    public SleepCommand(Toy toy)
    {
        _sleepResponseListeners = new ArrayList<HasSleepResponseListener>();
        _toy = toy;
        // power device, sleep command
        _toy.registerApiCommand((byte)19, (byte)1, this);

    }

    public void addSleepResponseListener(HasSleepResponseListener listener)
    {

        // contains() compares with equals, so adding the same listener twice leaves one entry, and
        // it is notified once per reply.
        if (!_sleepResponseListeners.contains(listener))
            _sleepResponseListeners.add(listener);

    }

    public void removeSleepResponseListener(HasSleepResponseListener listener)
    {
    	// Removing a listener that was never added changes nothing, because List.remove simply
    	// returns false.
    	_sleepResponseListeners.remove(listener);
    }

    /**
     * The payload is ignored: each listener gets a success status that carries only the sequence
     * byte. With no listeners the reply is dropped.
     */
    private void handleSleepResponse(byte[] data, long dataSize, byte sequence)
    {
        HasSleepResponseListener delegate = null;
        // Iterating over a copy lets a listener add or remove listeners from inside its callback
        // without the ArrayList iterator throwing ConcurrentModificationException.
        Iterator iter= (new ArrayList<HasSleepResponseListener>(_sleepResponseListeners)).iterator();
		while (iter.hasNext())
        {
			delegate = (HasSleepResponseListener) iter.next();
            delegate.sleepResponse(new ResponseStatus(sequence));
        }
    }

    public void handleResponse(byte[] data, long dataSize, byte sequence)
    {
        handleSleepResponse(data, dataSize, sequence);
    }

    public void handleFailure(byte responseCode, String responseInfo, byte seq)
    {
        HasSleepResponseListener delegate = null;
        Iterator iter= (new ArrayList<HasSleepResponseListener>(_sleepResponseListeners)).iterator();
		while (iter.hasNext())
        {
			delegate = (HasSleepResponseListener) iter.next();
            // Each listener gets a status built from false and the toy's failure code, text and
            // sequence.
            delegate.sleepResponse(new ResponseStatus(false, responseCode, responseInfo, seq));
        }
    }

    public void sleep()
    {
    	// Passes -1 where the targeted overload below passes the caller's address; the command
    	// itself is the same.
    	_toy.sendApiCommand((byte)19, (byte)1, null, (byte)-1);
    }

    public void sleep(byte sendToAddr)
    {
        _toy.sendApiCommand((byte)19, (byte)1, null, sendToAddr);
    }

}
