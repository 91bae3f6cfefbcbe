/*
 * Requests the stats ID under command pair (17, 19), which the constructor registers with the Toy,
 * and passes each reply to the registered listeners. Only the first two bytes of a reply are read,
 * into one int. A failure gives listeners a failed status and null arguments.
 */
package com.bravelio.android.convenience.commands.systemInfo;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.systemInfo.GetStatsIdResponseListenerArgs;
import com.bravelio.android.convenience.listeners.systemInfo.HasGetStatsIdResponseListener;
import com.bravelio.android.convenience.targets.systemInfo.HasGetStatsIdWithTargetsCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class GetStatsIdCommand implements HasGetStatsIdCommand, HasGetStatsIdWithTargetsCommand, HasCommandListenerHandler {
	private List<HasGetStatsIdResponseListener> _getStatsIdResponseListeners = new ArrayList<HasGetStatsIdResponseListener>();
	private Toy _toy;

	
	public GetStatsIdCommand (Toy toy) {
		_toy = toy;
		_toy.registerApiCommand((byte) 17, (byte) 19, this);
	}
	
	public void addGetStatsIdResponseListener(HasGetStatsIdResponseListener listener) {
		// contains uses equals, so a listener equal to one already present is not added twice and
		// is called once per reply.
		if (!_getStatsIdResponseListeners.contains(listener))
			_getStatsIdResponseListeners.add(listener);
	}
	
	public void removeGetStatsIdResponseListener(HasGetStatsIdResponseListener listener) {
		// Removing a listener that is not present changes nothing.
		_getStatsIdResponseListeners.remove(listener);
	}
	
	private void handleGetStatsIdResponse(byte[] data, long dataSize, byte sequence) {
		// A null or zero-size reply returns without calling any listener.
		if (data == null || dataSize == 0)
			return;
		
		int index = 0;
		
		// The index += 2 gives start 0 and end 2, so bytes 0 and 1 are read. A one-byte reply is
		// padded by copyOfRange with a zero byte.
		int statsId = PrivateUtilities.toInt(Arrays.copyOfRange(data, index, index += 2));
		
		List<HasGetStatsIdResponseListener> responseListeners = new ArrayList<HasGetStatsIdResponseListener>(_getStatsIdResponseListeners);
		Iterator<HasGetStatsIdResponseListener> iterator = responseListeners.iterator();
		while (iterator.hasNext()) {
			HasGetStatsIdResponseListener listener = iterator.next();
			listener.getStatsIdResponse(new ResponseStatus(sequence), new GetStatsIdResponseListenerArgs(statsId));
		}
	}

	public void handleResponse(byte[] data, long dataSize, byte sequence) {
		handleGetStatsIdResponse(data, dataSize, sequence);
	}

	public void handleFailure(byte responseCode, String responseInfo, byte seq) {
		// One failed status object is reused for every listener, while the success path builds a
		// fresh status and fresh args per listener.
		ResponseStatus responseStatus = new ResponseStatus(false, responseCode, responseInfo, seq);
		List<HasGetStatsIdResponseListener> responseListeners = new ArrayList<HasGetStatsIdResponseListener>(_getStatsIdResponseListeners);
		Iterator<HasGetStatsIdResponseListener> iterator = responseListeners.iterator();
		while (iterator.hasNext()) {
			HasGetStatsIdResponseListener listener = iterator.next();
			listener.getStatsIdResponse(responseStatus, null);
		}
	}

	public void getStatsId() {
		_toy.sendApiCommand((byte) 17, (byte) 19, null, (byte) -1);		
	}

	public void getStatsId(byte deviceMask) {
		_toy.sendApiCommand((byte) 17, (byte) 19, null, deviceMask);		
	}
}
