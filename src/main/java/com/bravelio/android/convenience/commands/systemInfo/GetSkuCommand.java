/*
 * Requests the SKU under command pair (17, 56), which the constructor registers with the Toy, and
 * hands each reply to the registered listeners. The reply is read as a zero-terminated byte
 * string. A failure gives listeners a failed status and null arguments.
 */
package com.bravelio.android.convenience.commands.systemInfo;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.systemInfo.GetSkuResponseListenerArgs;
import com.bravelio.android.convenience.listeners.systemInfo.HasGetSkuResponseListener;
import com.bravelio.android.convenience.targets.systemInfo.HasGetSkuWithTargetsCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GetSkuCommand implements HasGetSkuCommand, HasGetSkuWithTargetsCommand, HasCommandListenerHandler {
	private List<HasGetSkuResponseListener> _getSkuResponseListeners = new ArrayList<HasGetSkuResponseListener>();
	private Toy _toy;

	
	public GetSkuCommand (Toy toy) {
		_toy = toy;
		_toy.registerApiCommand((byte) 17, (byte) 56, this);
	}
	
	public void addGetSkuResponseListener(HasGetSkuResponseListener listener) {
		if (!_getSkuResponseListeners.contains(listener))
			_getSkuResponseListeners.add(listener);
	}
	
	public void removeGetSkuResponseListener(HasGetSkuResponseListener listener) {
		_getSkuResponseListeners.remove(listener);
	}
	
	private void handleGetSkuResponse(byte[] data, long dataSize, byte sequence) {
		int index = 0;
		
		// Only a zero dataSize is checked here; the parsing below is bounded by data.length, not
		// by dataSize.
		if (data == null || dataSize == 0)
			return;

		String skuString = new String();
		// Each byte is cast straight to a char until the first zero byte or the end of the array.
		// For bytes 0x41 0x42 0x00 0x00 the loop stops at index 2 with "AB".
		while (index < data.length && data[index] != 0) {
			skuString += (char)data[index];
			index++;
		}
		
		// skip the null terminator and any padding after the string
		while (index < data.length && data[index] == 0) {
			// In that example index ends at 4, the length of the array.
			index++;
		}
		
		// The list is copied so listeners may add or remove listeners from inside their callback
		// without disturbing this loop.
		List<HasGetSkuResponseListener> responseListeners = new ArrayList<HasGetSkuResponseListener>(_getSkuResponseListeners);
		Iterator<HasGetSkuResponseListener> iterator = responseListeners.iterator();
		while (iterator.hasNext()) {
			HasGetSkuResponseListener listener = iterator.next();
			listener.getSkuResponse(new ResponseStatus(sequence), new GetSkuResponseListenerArgs(skuString));
		}
	}

	public void handleResponse(byte[] data, long dataSize, byte sequence) {
		handleGetSkuResponse(data, dataSize, sequence);
	}

	public void handleFailure(byte responseCode, String responseInfo, byte seq) {
		ResponseStatus responseStatus = new ResponseStatus(false, responseCode, responseInfo, seq);
		List<HasGetSkuResponseListener> responseListeners = new ArrayList<HasGetSkuResponseListener>(_getSkuResponseListeners);
		Iterator<HasGetSkuResponseListener> iterator = responseListeners.iterator();
		while (iterator.hasNext()) {
			HasGetSkuResponseListener listener = iterator.next();
			listener.getSkuResponse(responseStatus, null);
		}
	}

	public void getSku() {
		// (byte) -1 is the all-bits mask 0xFF; getSku(byte) sends the caller's mask instead.
		_toy.sendApiCommand((byte) 17, (byte) 56, null, (byte) -1);		
	}

	public void getSku(byte deviceMask) {
		_toy.sendApiCommand((byte) 17, (byte) 56, null, deviceMask);		
	}
}
