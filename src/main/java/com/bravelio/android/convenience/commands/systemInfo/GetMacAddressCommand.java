/*
 * Requests the MAC address from the system info device (ids 17 and 6) and gives it to listeners as
 * a string. getMacAddress sends an empty request, and the toy's success callback decodes the reply
 * as text ending at a zero byte. Each listener then gets the string in an args object, called on a
 * copy of the list. Failures reach the same listener method with null args.
 */
package com.bravelio.android.convenience.commands.systemInfo;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.systemInfo.GetMacAddressResponseListenerArgs;
import com.bravelio.android.convenience.listeners.systemInfo.HasGetMacAddressResponseListener;
import com.bravelio.android.convenience.targets.systemInfo.HasGetMacAddressWithTargetsCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GetMacAddressCommand implements HasGetMacAddressCommand, HasGetMacAddressWithTargetsCommand, HasCommandListenerHandler
{
    private Toy _toy;
    /**
     * Shared listener list; the add method keeps equal listeners from being stored twice.
     */
    private List<HasGetMacAddressResponseListener> _getMacAddressResponseListeners;

    public GetMacAddressCommand(Toy toy)
    {
        _getMacAddressResponseListeners = new ArrayList<HasGetMacAddressResponseListener>();
        _toy = toy;
        // system info device, get MAC address command
        _toy.registerApiCommand((byte)17, (byte)6, this);

    }

    public void addGetMacAddressResponseListener(HasGetMacAddressResponseListener listener)
    {

        // An equal listener already present is not added again, so it hears each reply once.
        if (!_getMacAddressResponseListeners.contains(listener))
            _getMacAddressResponseListeners.add(listener);

    }

    public void removeGetMacAddressResponseListener(HasGetMacAddressResponseListener listener)
    {
    	_getMacAddressResponseListeners.remove(listener);
    }

    /**
     * Text is collected from byte 0 up to the first zero byte or the end of the array. The bounds
     * come from data.length, not dataSize. For {'A','B',0,0}, the string is "AB". For a payload
     * whose first byte is zero, the string is empty, and listeners are still called.
     */
    private void handleGetMacAddressResponse(byte[] data, long dataSize, byte sequence)
    {
        HasGetMacAddressResponseListener delegate = null;
        
        String macAddress = null;
		// Null or empty replies produce no notification at all; macAddress stays null only on this
		// path.
		if((data != null) && (dataSize != 0))
            {
            // Each byte is cast to char on its own, so bytes 0x00–0x7F map to the same code point,
            // while bytes above 0x7F sign-extend to chars from U+FF80 to U+FFFF.
            macAddress = new String();
            
            int index = 0;
            
            // read the zero-terminated string
            while((index < data.length) && (data[index] != (byte)0x00))
            	macAddress += (char)data[index++];
            
            while((index < data.length) && (data[index] == (byte)0x00))
                	index++;
		
            // Iterating a snapshot lets listeners unregister during the callback without
            // disturbing the loop.
            Iterator iter= (new ArrayList<HasGetMacAddressResponseListener>(_getMacAddressResponseListeners)).iterator();
		    while (iter.hasNext())
            {
			    delegate = (HasGetMacAddressResponseListener) iter.next();
                delegate.getMacAddressResponse(new ResponseStatus(sequence), new GetMacAddressResponseListenerArgs(macAddress));
            }
            }
    }

    public void handleResponse(byte[] data, long dataSize, byte sequence)
    {
        handleGetMacAddressResponse(data, dataSize, sequence);
    }

    public void handleFailure(byte responseCode, String responseInfo, byte seq)
    {
        HasGetMacAddressResponseListener delegate = null;
        Iterator iter= (new ArrayList<HasGetMacAddressResponseListener>(_getMacAddressResponseListeners)).iterator();
		while (iter.hasNext()) {
			delegate = (HasGetMacAddressResponseListener) iter.next();
            // The args are null because a failure carries no address text.
            delegate.getMacAddressResponse(new ResponseStatus(false, responseCode, responseInfo, seq), null);
        }
    }

    public void getMacAddress()
    {
    	// Sends -1 as the address, where the overload below uses the caller's sendToAddr.
    	_toy.sendApiCommand((byte)17, (byte)6, null, (byte)-1);
    }

    public void getMacAddress(byte sendToAddr)
    {
        _toy.sendApiCommand((byte)17, (byte)6, null, sendToAddr);
    }

}
