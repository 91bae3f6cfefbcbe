/*
 * Requests the bootloader version from the system info device (ids 17 and 1) and decodes three
 * numbers for listeners. The constructor registers this object with the toy. The success callback
 * reads major, minor and revision as consecutive two-byte fields, and each listener gets them in
 * one args object. Failures go to the same listener method with null args. Listeners are stored
 * once each and called on a copy of the list.
 */
package com.bravelio.android.convenience.commands.systemInfo;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.systemInfo.GetBootloaderVersionResponseListenerArgs;
import com.bravelio.android.convenience.listeners.systemInfo.HasGetBootloaderVersionResponseListener;
import com.bravelio.android.convenience.targets.systemInfo.HasGetBootloaderVersionWithTargetsCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class GetBootloaderVersionCommand implements HasGetBootloaderVersionCommand, HasGetBootloaderVersionWithTargetsCommand, HasCommandListenerHandler
{
    private Toy _toy;
    /**
     * Listener list shared by the success and failure paths; duplicates are kept out by the add
     * method.
     */
    private List<HasGetBootloaderVersionResponseListener> _getBootloaderVersionResponseListeners;

    public GetBootloaderVersionCommand(Toy toy)
    {
        _getBootloaderVersionResponseListeners = new ArrayList<HasGetBootloaderVersionResponseListener>();
        _toy = toy;
        // system info device, get bootloader version command
        _toy.registerApiCommand((byte)17, (byte)1, this);

    }

    public void addGetBootloaderVersionResponseListener(HasGetBootloaderVersionResponseListener listener)
    {

        // Because contains() compares with equals, an equal listener is never stored twice.
        if (!_getBootloaderVersionResponseListeners.contains(listener))
            _getBootloaderVersionResponseListeners.add(listener);

    }

    public void removeGetBootloaderVersionResponseListener(HasGetBootloaderVersionResponseListener listener)
    {
    	_getBootloaderVersionResponseListeners.remove(listener);
    }

    /**
     * Offsets are fixed: major comes from bytes 0–1, minor from 2–3 and revision from 4–5, each
     * passed to PrivateUtilities.toInt. For a six-byte payload {a,b,c,d,e,f}, the three reads see
     * {a,b}, {c,d} and {e,f}.
     */
    private void handleGetBootloaderVersionResponse(byte[] data, long dataSize, byte sequence)
    {
        HasGetBootloaderVersionResponseListener delegate = null;
        
        int major = 0;
        int minor = 0;
        int revision = 0;
        // A null or empty reply skips decoding and notification entirely, so no listener is called
        // for it.
        if((data != null) && (dataSize != 0))
        {
            byte temp[];
            int index = 0;
            // copyOfRange fills a short tail with zeros but throws ArrayIndexOutOfBoundsException
            // if the start passes the array's end. A three-byte payload gives {data[2],0} for
            // minor, then throws on the read at offset 4.
            temp = Arrays.copyOfRange(data, index, index+2);
            major = PrivateUtilities.toInt(temp);
            // Moving index forward by the slice length puts the next read right after this field.
            index+=temp.length;
            temp = Arrays.copyOfRange(data, index, index+2);
            minor = PrivateUtilities.toInt(temp);
            index+=temp.length;
            temp = Arrays.copyOfRange(data, index, index+2);
            revision = PrivateUtilities.toInt(temp);
            index+=temp.length;
        
            // Dispatching on a copy keeps the loop valid if a listener changes the list during its
            // callback.
            Iterator iter= (new ArrayList<HasGetBootloaderVersionResponseListener>(_getBootloaderVersionResponseListeners)).iterator();
		    while (iter.hasNext())
            {
			    delegate = (HasGetBootloaderVersionResponseListener) iter.next();
                delegate.getBootloaderVersionResponse(new ResponseStatus(sequence), new GetBootloaderVersionResponseListenerArgs(major, minor, revision));
            }
        }
    }

    public void handleResponse(byte[] data, long dataSize, byte sequence)
    {
        handleGetBootloaderVersionResponse(data, dataSize, sequence);
    }

    public void handleFailure(byte responseCode, String responseInfo, byte seq)
    {
        HasGetBootloaderVersionResponseListener delegate = null;
        Iterator iter= (new ArrayList<HasGetBootloaderVersionResponseListener>(_getBootloaderVersionResponseListeners)).iterator();
		while (iter.hasNext()) {
			delegate = (HasGetBootloaderVersionResponseListener) iter.next();
            // Failure statuses carry false plus the code, text and sequence, with null args.
            delegate.getBootloaderVersionResponse(new ResponseStatus(false, responseCode, responseInfo, seq), null);
        }
    }

    public void getBootloaderVersion()
    {
    	// The untargeted send uses -1 as its address argument.
    	_toy.sendApiCommand((byte)17, (byte)1, null, (byte)-1);
    }

    public void getBootloaderVersion(byte sendToAddr)
    {
        _toy.sendApiCommand((byte)17, (byte)1, null, sendToAddr);
    }

}
