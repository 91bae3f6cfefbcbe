/*
 * Requests the board revision from the system info device (ids 17 and 3) and decodes the reply for
 * listeners. getBoardRevision sends an empty request, and the toy's handler callback passes the
 * reply bytes to the private decoder. The decoder turns the first byte into a short and hands it,
 * wrapped in an args object, to a copy of the listener list. Failures reach the same listener
 * method with null args, so listeners must check the status before reading the args.
 */
package com.bravelio.android.convenience.commands.systemInfo;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.systemInfo.GetBoardRevisionResponseListenerArgs;
import com.bravelio.android.convenience.listeners.systemInfo.HasGetBoardRevisionResponseListener;
import com.bravelio.android.convenience.targets.systemInfo.HasGetBoardRevisionWithTargetsCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class GetBoardRevisionCommand implements HasGetBoardRevisionCommand, HasGetBoardRevisionWithTargetsCommand, HasCommandListenerHandler
{
    private Toy _toy;
    /**
     * Shared by both handler paths; the add method keeps it free of duplicates.
     */
    private List<HasGetBoardRevisionResponseListener> _getBoardRevisionResponseListeners;

    public GetBoardRevisionCommand(Toy toy)
    {
        _getBoardRevisionResponseListeners = new ArrayList<HasGetBoardRevisionResponseListener>();
        _toy = toy;
        // system info device, get board revision command
        _toy.registerApiCommand((byte)17, (byte)3, this);

    }

    public void addGetBoardRevisionResponseListener(HasGetBoardRevisionResponseListener listener)
    {

        // A repeat add of an equal listener is ignored, so each listener hears each reply once.
        if (!_getBoardRevisionResponseListeners.contains(listener))
            _getBoardRevisionResponseListeners.add(listener);

    }

    public void removeGetBoardRevisionResponseListener(HasGetBoardRevisionResponseListener listener)
    {
    	_getBoardRevisionResponseListeners.remove(listener);
    }

    /**
     * Only the first payload byte is read. For a payload of {0x07, ...}, temp is {0x07}, and
     * PrivateUtilities.toShort turns it into the value passed on.
     */
    private void handleGetBoardRevisionResponse(byte[] data, long dataSize, byte sequence)
    {
        HasGetBoardRevisionResponseListener delegate = null;
        
        short boardRevision = 0;
        // A null or empty reply skips both decoding and notification, so listeners hear nothing
        // for it at all, not even a status.
        if((data != null) && (dataSize != 0))
        {
            byte temp[];
            int index = 0;
            // copyOfRange(data, 0, 1) still works on a zero-length array: it returns {0}, because
            // copyOfRange fills positions past the end with zeros.
            temp = Arrays.copyOfRange(data, index, index+1);
            boardRevision = PrivateUtilities.toShort(temp);
            index+=temp.length;
        
            // Listeners are called on a copy so they may unregister themselves during the
            // callback.
            Iterator iter= (new ArrayList<HasGetBoardRevisionResponseListener>(_getBoardRevisionResponseListeners)).iterator();
		    while (iter.hasNext())
            {
			    delegate = (HasGetBoardRevisionResponseListener) iter.next();
                delegate.getBoardRevisionResponse(new ResponseStatus(sequence), new GetBoardRevisionResponseListenerArgs(boardRevision));
            }
        }
    }

    public void handleResponse(byte[] data, long dataSize, byte sequence)
    {
        handleGetBoardRevisionResponse(data, dataSize, sequence);
    }

    public void handleFailure(byte responseCode, String responseInfo, byte seq)
    {
        HasGetBoardRevisionResponseListener delegate = null;
        Iterator iter= (new ArrayList<HasGetBoardRevisionResponseListener>(_getBoardRevisionResponseListeners)).iterator();
		while (iter.hasNext()) {
			delegate = (HasGetBoardRevisionResponseListener) iter.next();
            // Args are null here, since no payload exists to decode.
            delegate.getBoardRevisionResponse(new ResponseStatus(false, responseCode, responseInfo, seq), null);
        }
    }

    public void getBoardRevision()
    {
    	// Sends -1 as the address, where the overload below uses the caller's sendToAddr.
    	_toy.sendApiCommand((byte)17, (byte)3, null, (byte)-1);
    }

    public void getBoardRevision(byte sendToAddr)
    {
        _toy.sendApiCommand((byte)17, (byte)3, null, sendToAddr);
    }

}
