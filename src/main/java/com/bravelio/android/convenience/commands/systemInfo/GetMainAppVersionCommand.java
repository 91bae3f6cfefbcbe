/*
 * Sends the main-app-version request under command pair (17, 0) and delivers replies to the
 * registered listeners. The constructor registers this object with the Toy under that same pair. A
 * successful reply is split into three two-byte fields: major, minor and build revision. A failure
 * gives listeners a failed status and null arguments.
 */
package com.bravelio.android.convenience.commands.systemInfo;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.systemInfo.GetMainAppVersionResponseListenerArgs;
import com.bravelio.android.convenience.listeners.systemInfo.HasGetMainAppVersionResponseListener;
import com.bravelio.android.convenience.targets.systemInfo.HasGetMainAppVersionWithTargetsCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class GetMainAppVersionCommand implements HasGetMainAppVersionCommand, HasGetMainAppVersionWithTargetsCommand, HasCommandListenerHandler {
	private List<HasGetMainAppVersionResponseListener> _getMainAppVersionResponseListeners = new ArrayList<HasGetMainAppVersionResponseListener>();
	private Toy _toy;

	
	public GetMainAppVersionCommand (Toy toy) {
		_toy = toy;
		_toy.registerApiCommand((byte) 17, (byte) 0, this);
	}
	
	public void addGetMainAppVersionResponseListener(HasGetMainAppVersionResponseListener listener) {
		if (!_getMainAppVersionResponseListeners.contains(listener))
			_getMainAppVersionResponseListeners.add(listener);
	}
	
	public void removeGetMainAppVersionResponseListener(HasGetMainAppVersionResponseListener listener) {
		_getMainAppVersionResponseListeners.remove(listener);
	}
	
	private void handleGetMainAppVersionResponse(byte[] data, long dataSize, byte sequence) {
		int index = 0;
		
		// A null or zero-size reply is dropped, and no listener is called, not even with a failure
		// status.
		if (data == null || dataSize == 0)
			return;

		// The index += 2 inside the call takes the old index as start and the new one as end, so
		// the reads cover bytes 0-1, 2-3 and 4-5. copyOfRange zero-fills any part of a range past
		// the end of data.
		int versionMajor = PrivateUtilities.toInt(Arrays.copyOfRange(data, index, index += 2));
		int versionMinor = PrivateUtilities.toInt(Arrays.copyOfRange(data, index, index += 2));
		int buildRevNumber = PrivateUtilities.toInt(Arrays.copyOfRange(data, index, index += 2));
		
		// The list is copied so that a listener which adds or removes listeners during its
		// callback does not disturb this iteration.
		List<HasGetMainAppVersionResponseListener> responseListeners = new ArrayList<HasGetMainAppVersionResponseListener>(_getMainAppVersionResponseListeners);
		Iterator<HasGetMainAppVersionResponseListener> iterator = responseListeners.iterator();
		while (iterator.hasNext()) {
			HasGetMainAppVersionResponseListener listener = iterator.next();
			listener.getMainAppVersionResponse(new ResponseStatus(sequence), new GetMainAppVersionResponseListenerArgs(versionMajor, versionMinor, buildRevNumber));
		}
	}

	public void handleResponse(byte[] data, long dataSize, byte sequence) {
		handleGetMainAppVersionResponse(data, dataSize, sequence);
	}

	public void handleFailure(byte responseCode, String responseInfo, byte seq) {
		// One failed status is shared by all listeners, while the success path builds a new status
		// and new args for each one.
		ResponseStatus responseStatus = new ResponseStatus(false, responseCode, responseInfo, seq);
		List<HasGetMainAppVersionResponseListener> responseListeners = new ArrayList<HasGetMainAppVersionResponseListener>(_getMainAppVersionResponseListeners);
		Iterator<HasGetMainAppVersionResponseListener> iterator = responseListeners.iterator();
		while (iterator.hasNext()) {
			HasGetMainAppVersionResponseListener listener = iterator.next();
			listener.getMainAppVersionResponse(responseStatus, null);
		}
	}

	public void getMainAppVersion() {
		// (byte) -1 is the all-bits mask 0xFF; the overload below sends the caller's mask instead.
		_toy.sendApiCommand((byte) 17, (byte) 0, null, (byte) -1);		
	}

	public void getMainAppVersion(byte deviceMask) {
		_toy.sendApiCommand((byte) 17, (byte) 0, null, deviceMask);		
	}
}
